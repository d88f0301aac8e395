// Stand-in for Huawei HMS's com.huawei.hms.maps.model.BitmapDescriptor (not on Maven Central): a marker image.
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
