// Stand-in for the Tencent map SDK's HeatOverlayOptions (not on Maven Central): the points, radius, colour
// mapper and tile generator of a heat map.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class HeatOverlayOptions {

    /** Colour of a heat value. */
    public interface IColorMapper {
        int colorForValue(double value);
    }

    /** Makes the blur kernel and the colour map of the heat tiles. */
    public interface HeatTileGenerator {
        double[] generateKernel(int radius);

        int[] generateColorMap(double opacity);
    }

    private final List<HeatDataNode> nodes = new ArrayList<>();
    private int radius = 18;
    private IColorMapper colorMapper;
    private HeatTileGenerator heatTileGenerator;

    public HeatOverlayOptions nodes(Collection<HeatDataNode> nodes) {
        this.nodes.clear();
        this.nodes.addAll(nodes);
        return this;
    }

    public HeatOverlayOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public HeatOverlayOptions colorMapper(IColorMapper mapper) {
        this.colorMapper = mapper;
        return this;
    }

    public HeatOverlayOptions heatTileGenerator(HeatTileGenerator generator) {
        this.heatTileGenerator = generator;
        return this;
    }
}
