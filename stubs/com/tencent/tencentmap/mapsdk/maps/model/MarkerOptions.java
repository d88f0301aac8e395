// Stand-in for the Tencent map SDK's MarkerOptions (not on Maven Central): what a new marker looks like.
package com.tencent.tencentmap.mapsdk.maps.model;

/**
 * This stub's Marker never reads alpha, anchor or zIndex; the SDK applies them when drawing.
 */
public final class MarkerOptions {

    LatLng position;
    String title;
    BitmapDescriptor icon;
    float alpha = 1f;
    float anchorU = 0.5f;
    float anchorV = 1f;
    float zIndex;

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
