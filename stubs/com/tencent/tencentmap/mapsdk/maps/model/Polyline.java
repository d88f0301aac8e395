// Stand-in for the Tencent map SDK's Polyline (not on Maven Central): a line kept by its TencentMap; draws
// nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final Runnable onRemove;
    private final List<LatLng> points;

    /** Made by TencentMap.addPolyline; onRemove takes it off the map. */
    public Polyline(PolylineOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
        this.points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        onRemove.run();
    }
}
