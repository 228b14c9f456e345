// Stand-in for the Tencent map SDK's TencentMap (a map renderer, not rebuilt here): it keeps the
// centre and the markers the app sets; nothing is drawn, so the zoom level is not kept.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    private LatLng center;
    private final List<Marker> markers = new ArrayList<Marker>();

    TencentMap() {
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setZoom(int zoom) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * This gives null until setCenter is called, while the SDK's map reports the centre it
     * actually shows.
     */
    public LatLng getMapCenter() {
        return center;
    }

    public List<Marker> getMarkers() {
        return markers;
    }
}
