// Stand-in for MPAndroidChart's BarEntry (not served by Maven Central): one bar's x position and height.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
