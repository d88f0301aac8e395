// Stand-in for Huawei HMS's com.huawei.hms.maps.model.Polyline (not on Maven Central): keeps its points;
// remove() hides it for good. Draws nothing.
package com.huawei.hms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private boolean visible = true;

    public Polyline(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        visible = false;
    }
}
