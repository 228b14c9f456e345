// Stand-in for the Tencent map SDK's BitmapDescriptor: the image a marker is drawn with. Nothing is
// drawn here, so it holds no bitmap.
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
