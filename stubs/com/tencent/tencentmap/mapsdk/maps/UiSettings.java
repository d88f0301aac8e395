// Stand-in for the Tencent map SDK's UiSettings (not on Maven Central): the gesture switches the map view
// reads (scroll) or the app reads back (zoom). Controls are not drawn, so their switches have no effect.
package com.tencent.tencentmap.mapsdk.maps;

public final class UiSettings {

    private boolean zoomGestures = true;
    private boolean scrollGestures = true;

    UiSettings() {
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScaleViewEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
