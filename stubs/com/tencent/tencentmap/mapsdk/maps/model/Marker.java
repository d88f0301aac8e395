// Stand-in for the Tencent map SDK's Marker (not on Maven Central): a marker kept by its TencentMap with its
// position, rotation, title and icon; draws nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class Marker {

    private final Runnable onRemove;
    private LatLng position;
    private float rotation;
    private final String title;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;

    /** Made by TencentMap.addMarker; onRemove takes it off the map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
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

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        onRemove.run();
    }
}
