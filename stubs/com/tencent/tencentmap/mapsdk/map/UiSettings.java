// Stand-in for the Tencent map SDK's UiSettings: where the map's logo and scale view sit
// (positions: 0 bottom left, 1 bottom centre, 2 bottom right, 3 top left, 4 top centre, 5 top
// right). The map draws nothing, so zoom gestures are not kept.
package com.tencent.tencentmap.mapsdk.map;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class UiSettings {
    private static final int[] GRAVITIES = {
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
            Gravity.BOTTOM | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT,
            Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT};

    private final MapView mapView;

    UiSettings(MapView mapView) {
        this.mapView = mapView;
    }

    public void setLogoPosition(int position) {
        place(mapView.logoView, position);
    }

    public void setScaleViewPosition(int position) {
        place(mapView.scaleView, position);
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    private static void place(View view, int position) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = GRAVITIES[position >= 0 && position < GRAVITIES.length ? position : 0];
        view.setLayoutParams(params);
    }
}
