// Stand-in for the Tencent map SDK's Marker: a marker on the map, whose info window (its title)
// can be shown.
package com.tencent.mapsdk.raster.model;

public class Marker {
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    /**
     * This stub only records a flag, while the SDK's marker draws its info window on the map.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }
}
