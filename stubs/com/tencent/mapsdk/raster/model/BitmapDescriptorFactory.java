// Stand-in for the Tencent map SDK's BitmapDescriptorFactory: wraps a bitmap as a marker image.
package com.tencent.mapsdk.raster.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
