/*
 * Lets the user turn message push on or off and keeps the choice under the isMsgPush preference,
 * which counts as on until saved. init reads the preference into msgPushEnabled and shows the
 * matching icon. Each click on the switch flips the flag, applies it to the active push service,
 * updates the icon and saves the new value.
 */
package com.alvatec.ydb.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.AppInfoHelper;
import com.alvatec.ydb.hms.HmsPushHelper;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.actionbar.ActionBarItem;
import com.alvatec.ydb.ui.actionbar.SimpleActionBarItem;
import com.alvatec.ydb.util.PreferenceUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 消息设置
 */
public class MessageSetActivity extends BaseActivity implements View.OnClickListener {

    //是否启用推送
    private boolean msgPushEnabled;

    @ViewInject(R.id.actionbar)
    private ActionBar actionBar;

    @ViewInject(R.id.push_switch)
    private View pushToggleView;

    @ViewInject(R.id.iv_push_switch_icon)
    private ImageView pushIcon;

    @Override
    public void init(Bundle savedInstanceState) {
        //标题
        actionBar.setActionbarTitle(R.string.message_set);

        // Child 0 of the action bar is given the primary colour as its background, before the
        // title and the back action are set up.
        actionBar.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        //返回键
        actionBar.setHomeAction(new SimpleActionBarItem(ActionBarItem.ItemType.Image, R.drawable.back_x, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        //设置监听器
        pushToggleView.setOnClickListener(this);

        //是否启用推送，默认启用
        msgPushEnabled = PreferenceUtils.getBoolean(context, "isMsgPush", true);
        if (msgPushEnabled) {
            pushIcon.setImageResource(R.mipmap.phone_push_open);
        } else {
            pushIcon.setImageResource(R.mipmap.phone_push_close);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.push_switch:
                //点击推送开关
                msgPushEnabled = !msgPushEnabled;
                //停止或启用消息推送
                applyPushSetting(msgPushEnabled);
                pushIcon.setImageResource(msgPushEnabled ? R.mipmap.phone_push_open : R.mipmap.phone_push_close);
                // The same key is read by MainActivity on its next creation to resume or pause
                // Xiaomi push.
                PreferenceUtils.saveBoolean(context, "isMsgPush", msgPushEnabled);
                break;
        }
    }

    //开启或停止小米和华为推送
    private void applyPushSetting(boolean enabled){
        // HMS devices pass the flag straight to HmsPushHelper in both branches. Other devices
        // resume or pause Xiaomi push, the same calls MainActivity makes at startup.
        if (enabled){
            if (AppInfoHelper.getInstance().isHmsDevice()) {
                HmsPushHelper.Push.setPushEnabled(enabled);
            } else {
                MiPushClient.resumePush(context, null);
            }
        }else{
            if (AppInfoHelper.getInstance().isHmsDevice()) {
                HmsPushHelper.Push.setPushEnabled(enabled);
            } else {
                MiPushClient.pausePush(context, null);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_set;
    }
}
