// Stand-in for MPAndroidChart's IMarker (not served by Maven Central): the view shown for a selected value.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {

    /** Called by the chart when a value gets selected. */
    void refreshContent(Entry e, Highlight highlight);
}
