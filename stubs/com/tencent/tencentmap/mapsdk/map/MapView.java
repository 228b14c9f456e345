// Stand-in for the Tencent map SDK's MapView (a map renderer, not rebuilt here): a plain frame with
// the map's children in this order: 0 the map surface, 1 the logo, 2 the zoom buttons (unwired), 3 the
// scale bar. Its TencentMap keeps centre and markers; no tiles are fetched or drawn.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap();
    private final UiSettings uiSettings = new UiSettings(this);
    final TextView logoView;
    final View scaleView;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0xE8, 0xEF, 0xE0));
        addView(surface, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        logoView = new TextView(context);
        logoView.setText("map");
        addView(logoView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));

        addView(new ZoomControls(context), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

        scaleView = new View(context);
        scaleView.setBackgroundColor(Color.DKGRAY);
        addView(scaleView, new LayoutParams(60, 4, Gravity.TOP | Gravity.LEFT));
    }

    public TencentMap getMap() {
        return map;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setScalControlsEnable(boolean enabled) {
        scaleView.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * These lifecycle calls do nothing in this stub, while the SDK's MapView uses them to start,
     * pause and release its map rendering.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
