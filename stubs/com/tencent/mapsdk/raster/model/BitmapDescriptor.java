// Stand-in for the Tencent map SDK's BitmapDescriptor: the image a marker is drawn with.
package com.tencent.mapsdk.raster.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
