// Stand-in for the Tencent map SDK's CameraUpdate (not on Maven Central): a camera change, worked out from the
// current camera and the view size when the map applies it.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        return change.apply(current, width, height);
    }
}
