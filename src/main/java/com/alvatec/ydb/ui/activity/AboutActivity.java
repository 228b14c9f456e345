/*
 * Shows the about screen. It styles the action bar with a back button that finishes the activity,
 * prints the version name from AppInfoHelper, and opens ContactUsActivity when the contact row is
 * tapped.
 */
package com.alvatec.ydb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.AppInfoHelper;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.actionbar.ActionBarItem;
import com.alvatec.ydb.ui.actionbar.SimpleActionBarItem;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.actionbar)
	private ActionBar actionBar;
	@ViewInject(R.id.contact_layout)
	private LinearLayout contactLayout;
	@ViewInject(R.id.version_info)
	private TextView versionText;

	@Override
	public void init(Bundle savedInstanceState) {
		// The action bar's first child gets the dashboard background colour, and the title text is
		// recoloured to match once the title has been set.
		actionBar.getChildAt(0).setBackgroundColor(
				getResources().getColor(
						R.color.dashboard_background_color));
		actionBar.setActionbarTitle(R.string.title_activity_about);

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
		
		// The activity itself is the click listener for the contact row. onClick tells views apart
		// only by id, so any other row given this listener needs its own branch there.
		contactLayout.setOnClickListener(this);
		versionText.setText("当前版本号V"+AppInfoHelper.getInstance().getVersionName(context));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.contact_layout){
			startActivity(new Intent(context,ContactUsActivity.class));
		}
	}

}
