// Stand-in for the Tencent map SDK's default heat colour mapper (not on Maven Central): a heat value from
// 0 to 1 goes from clear through green and yellow to red.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Color;

public final class DefaultHeatColorMapper implements HeatOverlayOptions.IColorMapper {
    @Override
    public int colorForValue(double value) {
        double v = Math.max(0, Math.min(1, value));
        if (v == 0) return Color.TRANSPARENT;
        // green (0) to yellow (0.5) to red (1)
        int red = (int) Math.round(255 * Math.min(1, 2 * v));
        int green = (int) Math.round(255 * Math.min(1, 2 * (1 - v)));
        return Color.argb((int) Math.round(255 * Math.min(1, 0.3 + v)), red, green, 0);
    }
}
