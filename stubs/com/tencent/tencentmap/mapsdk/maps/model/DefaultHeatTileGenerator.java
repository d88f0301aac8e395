// Stand-in for the Tencent map SDK's default heat tile generator (not on Maven Central): a Gaussian blur
// kernel over the radius, and a colour map of the default colour mapper at the given opacity.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Color;

public final class DefaultHeatTileGenerator implements HeatOverlayOptions.HeatTileGenerator {
    private static final int COLOR_MAP_SIZE = 1000;
    private final DefaultHeatColorMapper mapper = new DefaultHeatColorMapper();

    @Override
    public double[] generateKernel(int radius) {
        double sigma = radius / 3.0;
        double[] kernel = new double[radius * 2 + 1];
        for (int i = -radius; i <= radius; i++) kernel[i + radius] = Math.exp(-i * i / (2 * sigma * sigma));
        return kernel;
    }

    @Override
    public int[] generateColorMap(double opacity) {
        int[] colors = new int[COLOR_MAP_SIZE];
        for (int i = 0; i < COLOR_MAP_SIZE; i++) {
            int c = mapper.colorForValue(i / (double) (COLOR_MAP_SIZE - 1));
            colors[i] = Color.argb((int) Math.round(Color.alpha(c) * opacity), Color.red(c), Color.green(c), Color.blue(c));
        }
        return colors;
    }
}
