/*
 * Hosts the four top-level pages behind a bottom tab bar and keeps the unread-message badge
 * current. On start it takes up any pages the fragment manager restored and shows the first page.
 * It then pulls messages newer than the latest stored one into the local message table and asks
 * the server for the newest version. Saving messages ends with an empty MessageModel posted on the
 * EventBus; onEventMainTread receives it and recounts unread rows for the badge. A tab press greys
 * every icon, then selectTab hides all pages and shows or creates the chosen one. On non-HMS
 * devices onCreate also sets up Xiaomi push from the saved isMsgPush choice.
 */
package com.alvatec.ydb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.AppInfoHelper;
import com.alvatec.ydb.api.AuthApi;
import com.alvatec.ydb.api.MessageLogApi;
import com.alvatec.ydb.api.VersionApi;
import com.alvatec.ydb.db.MessageDao;
import com.alvatec.ydb.db.MessageTable;
import com.alvatec.ydb.model.MessageModel;
import com.alvatec.ydb.model.MsgType;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.ui.fragment.AnalysisListFragment;
import com.alvatec.ydb.ui.fragment.MessageListFragment;
import com.alvatec.ydb.ui.fragment.SettingsFragment;
import com.alvatec.ydb.ui.fragment.WastageFragment;
import com.alvatec.ydb.update.UpdateManager;
import com.alvatec.ydb.update.UpdateOptions;
import com.alvatec.ydb.update.UpdateResponse;
import com.alvatec.ydb.util.PreferenceUtils;
import com.alvatec.ydb.util.ToastUtils;
import com.alvatec.ydb.volley.VolleyCallBack;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    //第一次点击返回按钮的时间
    private long lastBackPressTime = 0;

    //一级页面
    private WastageFragment homeFragment;
    /**
     * Each page field stays null until its tab is first shown or init finds a restored fragment of
     * that type; selectTab creates a page only while its field is null.
     */
    private AnalysisListFragment discoverFragment;
    private MessageListFragment messageFragment;
    private SettingsFragment profileFragment;

    //底部选项卡
    @ViewInject(R.id.home_tab)
    private View homeTabView;
    @ViewInject(R.id.discover_tab)
    private View discoverTabView;
    @ViewInject(R.id.message_tab)
    private View messageTabView;
    @ViewInject(R.id.profile_tab)
    private View profileTabView;

    //选项卡图标
    @ViewInject(R.id.iv_home_icon)
    private ImageView homeIcon;
    @ViewInject(R.id.iv_discover_icon)
    private ImageView discoverIcon;
    @ViewInject(R.id.iv_message_icon)
    private ImageView messageIcon;
    @ViewInject(R.id.iv_profile_icon)
    private ImageView profileIcon;

    //选项卡标签
    @ViewInject(R.id.home_label)
    private TextView homeLabel;
    @ViewInject(R.id.discover_label)
    private TextView discoverLabel;
    @ViewInject(R.id.message_label)
    private TextView messageLabel;
    @ViewInject(R.id.profile_label)
    private TextView profileLabel;

    //未读消息总数
    @ViewInject(R.id.unread_badge)
    private TextView unreadBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //非华为设备使用小米推送
        if (!AppInfoHelper.getInstance().isHmsDevice()) {
            // Registers the signed-in login name as the Xiaomi push alias for this device.
            MiPushClient.setAlias(context, AuthApi.getInstance().getLoginName(), null);
            // isMsgPush counts as true when it was never saved. MessageSetActivity writes the same
            // key, and this screen applies it to Xiaomi push each time it is created.
            if (PreferenceUtils.getBoolean(context, "isMsgPush", true)) {
                MiPushClient.resumePush(context, null);
            } else {
                MiPushClient.pausePush(context, null);
            }
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // After recreation the pages the fragment manager restored are taken up, not added again
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof WastageFragment) {
                homeFragment = (WastageFragment) page;
            } else if (page instanceof AnalysisListFragment) {
                discoverFragment = (AnalysisListFragment) page;
            } else if (page instanceof MessageListFragment) {
                messageFragment = (MessageListFragment) page;
            } else if (page instanceof SettingsFragment) {
                profileFragment = (SettingsFragment) page;
            }
        }
        //默认显示首页
        selectTab(0);

        //设置底部选项卡点击事件
        homeTabView.setOnClickListener(this);
        discoverTabView.setOnClickListener(this);
        messageTabView.setOnClickListener(this);
        profileTabView.setOnClickListener(this);

        //加载消息列表
        loadMessages();
        //检查升级
        VersionApi.getInstance().loadVersion(updateCallback);
    }

    /**
     * 刷新未读消息数
     */
    private void refreshUnreadCount() {
        // Only the three alarm types and system messages are counted; stored rows of any other
        // type leave the badge unchanged.
        String[] msgTypes = new String[]{MsgType.VALARM.getValue(), MsgType.PALARM.getValue(),MsgType.SALARM.getValue(), MsgType.SYSTEM.getValue()};
        long count = MessageDao.getInstance().countUnread(msgTypes);
        if (count > 0) {
            unreadBadge.setVisibility(View.VISIBLE);
            // A count of 0 hides the badge; 5 shows "5", 99 shows "99", and 100 or more shows the
            // dots instead of a number.
            if (count > 99) {
                unreadBadge.setText("···");
            } else {
                unreadBadge.setText(String.valueOf(count));
            }
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 检查升级
     */
    private VolleyCallBack<UpdateResponse> updateCallback = new VolleyCallBack<UpdateResponse>() {

        @Override
        public void onSuccess(UpdateResponse data, String status, String rawData) {
            this.checkUpdate(data, status, rawData);
        }

        /**
         * 检查升级回调
         *
         * @param updateResponse 升级回调Model
         * @param status         服务器返回的状态
         * @param rawData        服务器返回json字符串
         */
        public void checkUpdate(UpdateResponse updateResponse, String status, String rawData) {
            // An empty or missing version from the server leads to no comparison and no dialog.
            if (!TextUtils.isEmpty(updateResponse.getVersion())) {
                String version = AppInfoHelper.getInstance().getVersionName(context);
                // The dialog appears only when compareVersion returns a positive result for the
                // server version against the installed version name.
                if (AppInfoHelper.getInstance().compareVersion(updateResponse.getVersion(), version) > 0) {
                    UpdateOptions options = new UpdateOptions();
                    // Only an impose_update of exactly "1" makes the update forced. Any other
                    // value, null included (TextUtils.equals accepts it), leaves it optional.
                    options.setForceUpdate(TextUtils.equals(updateResponse.getImpose_update(), "1"));
                    UpdateManager updateManager = new UpdateManager(context, options);
                    updateManager.showUpdateDialog(updateResponse);
                }
            }
        }
    };

    /**
     * 消息列表加载回调
     */
    private VolleyCallBack<List<MessageModel>> messageCallback = new VolleyCallBack<List<MessageModel>>() {

        @Override
        public void onSuccess(List<MessageModel> data, String status, String rawData) {
            this.onMessagesLoaded(data, status, rawData);
        }

        /**
         * 消息加载回调
         */
        public void onMessagesLoaded(List<MessageModel> data, String status, String rawData) {
            //保存数据到本地
            if (data != null) {
                // Each server message is copied field by field into a table row; the target id
                // becomes the row's username, and saveAll writes the whole batch in one call.
                List<MessageTable> list = new ArrayList<>();
                for (MessageModel item : data) {
                    MessageTable msg = new MessageTable();
                    msg.setMsgId(item.getId());
                    msg.setMsgTitle(item.getTitle());
                    msg.setMsgContent(item.getContent());
                    msg.setMsgType(item.getMsgType());
                    msg.setMsgTime(item.getSendTime());
                    msg.setUsername(item.getTargetId());

                    list.add(msg);
                }
                // The refresh event below is posted even when data is null, so every successful
                // load ends with the badge being recounted.
                MessageDao.getInstance().saveAll(list);
            }

            //发送消息刷新事件
            EventBus.getDefault().post(new MessageModel());
        }
    };

    /**
     * 加载消息列表
     */
    private void loadMessages() {
        // The newest stored time across the system and alarm types is sent with the login name, so
        // the server request can be limited to messages after that time. These are the same four
        // types the badge counts.
        String msgTime = MessageDao.getInstance().getLatestMsgTime(MsgType.SYSTEM.getValue(), MsgType.VALARM.getValue(), MsgType.PALARM.getValue(),MsgType.SALARM.getValue());
        MessageLogApi.getInstance().loadMessageLogs(AuthApi.getInstance().getLoginName(), msgTime, messageCallback);
    }

    /**
     * 收到消息事件
     */
    @Subscribe
    public void onEventMainTread(MessageModel messageModel) {
        // Runs for any MessageModel posted on the EventBus, including the empty one from
        // messageCallback; it only recounts from the local table.
        refreshUnreadCount();
    }

    /**
     * 选择选项卡
     */
    private void selectTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        // Hiding, showing and adding all go into one transaction committed at the end, so the page
        // switch appears as a single change.
        FragmentTransaction ft = fm.beginTransaction();

        //隐藏所有页面
        hideFragments(ft);

        // An index outside 0 to 3 matches no case: every page is hidden and the commit leaves none
        // shown.
        switch (index) {
            case 0: //首页
                if (homeFragment == null) {
                    homeFragment = new WastageFragment();
                    // A page is added into R.id.content only on first use. Later selections show
                    // the kept instance, so a page keeps its views while other tabs are open.
                    ft.add(R.id.content, homeFragment);
                } else {
                    ft.show(homeFragment);
                }

                // Only the active icon and label are coloured here; greying the others is left to
                // resetTabIcons, which onClick calls first.
                homeIcon.setImageResource(R.mipmap.home_active);
                homeLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                break;
            case 1: //分析
                if (discoverFragment == null) {
                    discoverFragment = new AnalysisListFragment();
                    ft.add(R.id.content, discoverFragment);
                } else {
                    ft.show(discoverFragment);
                }

                discoverIcon.setImageResource(R.mipmap.discover_active);
                discoverLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                break;
            case 2: //消息
                if (messageFragment == null) {
                    messageFragment = new MessageListFragment();
                    ft.add(R.id.content, messageFragment);
                } else {
                    ft.show(messageFragment);
                }

                messageIcon.setImageResource(R.mipmap.message_active);
                messageLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                break;
            case 3: //我
                if (profileFragment == null) {
                    profileFragment = new SettingsFragment();
                    ft.add(R.id.content, profileFragment);
                } else {
                    ft.show(profileFragment);
                }

                profileIcon.setImageResource(R.mipmap.profile_active);
                profileLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                break;
        }

        ft.commit();
    }

    /**
     * 隐藏所有页面
     */
    private void hideFragments(FragmentTransaction ft) {
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }

        if (discoverFragment != null) {
            ft.hide(discoverFragment);
        }

        if (messageFragment != null) {
            ft.hide(messageFragment);
        }

        if (profileFragment != null) {
            ft.hide(profileFragment);
        }
    }

    /**
     * 重置选项卡图标
     */
    private void resetTabIcons() {
        homeIcon.setImageResource(R.mipmap.home);
        homeLabel.setTextColor(ContextCompat.getColor(context, R.color.gray));

        messageIcon.setImageResource(R.mipmap.message);
        messageLabel.setTextColor(ContextCompat.getColor(context, R.color.gray));

        discoverIcon.setImageResource(R.mipmap.discover);
        discoverLabel.setTextColor(ContextCompat.getColor(context, R.color.gray));

        profileIcon.setImageResource(R.mipmap.profile);
        profileLabel.setTextColor(ContextCompat.getColor(context, R.color.gray));
    }

    @Override
    public void onClick(View v) {
        //重置图标
        resetTabIcons();

        // Tab view ids map to indexes 0 to 3 in the order home, discover, message, profile,
        // matching the cases in selectTab.
        switch (v.getId()) {
            case R.id.home_tab: //首页
                selectTab(0);
                break;
            case R.id.discover_tab: //分析
                selectTab(1);
                break;
            case R.id.message_tab: //消息
                selectTab(2);
                break;
            case R.id.profile_tab: //我
                selectTab(3);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Two presses within 2 s exit. A first press at time t shows the toast and stores t; a
        // second press at t+1500 ms gives 1500, not above 2000, and finishes. A press at t+2500 ms
        // toasts again and starts a new window. lastBackPressTime starts at 0, so the first press
        // always toasts.
        if (now - lastBackPressTime > 2 * 1000) {
            ToastUtils.show(context, "再按一次退出程序");
            lastBackPressTime = now;
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }
}
