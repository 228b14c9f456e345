/*
 * Shows contact details: a map centred on a fixed point with a titled marker, plus buttons that
 * open the dialer with a phone number or a mail app with an address, each taken from string
 * resources. The map view has to follow the activity's lifecycle, so each lifecycle override
 * forwards to it. An intent that no installed app handles ends in a toast through startIfHandled.
 */
package com.alvatec.ydb.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.tencent.tencentmap.mapsdk.map.UiSettings;
import com.alvatec.ydb.R;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.actionbar.ActionBarItem;
import com.alvatec.ydb.ui.actionbar.SimpleActionBarItem;
import com.alvatec.ydb.util.ToastUtils;

public class ContactUsActivity extends BaseActivity {
	@ViewInject(R.id.actionbar)
	private ActionBar actionBar;
	@ViewInject(R.id.mapview)
	private MapView mapView;

	@Override
	public void init(Bundle savedInstanceState) {
		actionBar.getChildAt(0).setBackgroundColor(
				getResources().getColor(
						R.color.dashboard_background_color));
		actionBar.setActionbarTitle(R.string.title_activity_contact_us);

		actionBar.getActionbarTitle().setTextColor(
				getResources().getColor(
						R.color.dashboard_background_text_color));
		actionBar.setHomeAction(new SimpleActionBarItem(ActionBarItem.ItemType.Image,
				R.drawable.button_back, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}));
		
		mapView.removeViewAt(2);
		mapView.setScalControlsEnable(false);
		// The map is centred on the same point the marker sits on, at zoom 16. The marker's info
		// window is opened at once so its title shows without a tap.
		LatLng company = new LatLng(28.14212, 112.88552);
		TencentMap tencentMap = mapView.getMap();
		tencentMap.setCenter(company);
		tencentMap.setZoom(16);
		tencentMap.addMarker(new MarkerOptions()
				.position(company)
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(),
								R.mipmap.company_marker_icon))).
								title(getString(R.string.company_name))).showInfoWindow();

		// 设置logo的显示位置
		UiSettings uiSettings = mapView.getUiSettings();
		uiSettings.setLogoPosition(0);
		uiSettings.setScaleViewPosition(2);
		uiSettings.setZoomGesturesEnabled(true);
	}

	public void clickCustomerService(View view) {
		// ACTION_DIAL only fills the number into the dialer; the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ getString(R.string.customer_phone)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startIfHandled(intent);
	}

	public void clickCooperate(View view) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ getString(R.string.cooperate_phone)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startIfHandled(intent);
	}

	public void clickEmail(View view) {
		// ACTION_SENDTO with a mailto URI targets apps that handle email addresses.
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri
				.parse("mailto:" + getString(R.string.email_address)));
		startIfHandled(email);
	}

	/**
	 * A phone with no dialer or no email app says so instead of closing the screen.
	 */
	private void startIfHandled(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show(context, "没有可以打开的应用");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map view receives the saved state here, after super.onCreate has run.
		mapView.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The map is shut down before the activity's own onDestroy runs. Pause, stop and resume
		// also reach the map before super, while onCreate reaches it after.
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		mapView.onStop();
		super.onStop();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_contact_us;
	}

}
