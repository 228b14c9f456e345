// Stand-in for the Tencent map SDK's BitmapDescriptorFactory: the marker image of a bitmap.
package com.tencent.mapsdk.raster.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}
