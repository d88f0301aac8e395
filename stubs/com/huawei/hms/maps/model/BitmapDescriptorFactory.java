// Stand-in for Huawei HMS's com.huawei.hms.maps.model.BitmapDescriptorFactory (not on Maven Central): makes a
// marker image from a bitmap (the app's marker animator sets a loaded avatar so).
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
