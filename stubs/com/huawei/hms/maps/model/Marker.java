// Stand-in for Huawei HMS's com.huawei.hms.maps.model.Marker (not on Maven Central): keeps its position and
// rotation (read and set by the app's marker animator) and its icon; draws nothing.
package com.huawei.hms.maps.model;

public final class Marker {

    private LatLng position;
    private float rotation;
    private BitmapDescriptor icon;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
