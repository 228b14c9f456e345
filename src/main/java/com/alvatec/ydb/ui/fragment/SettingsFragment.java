/*
 * Settings screen that shows the logged-in company's logo and name and the app version, with
 * entries for message settings, feedback, update check, about, profile and logout. init reads the
 * cached login and registers this fragment as click listener on six views. onClick routes each
 * view id to an activity, the version check or the logout dialog. Logout takes two steps: the
 * dialog's positive button calls AuthApi.logout, and only that call's success callback clears
 * local login state and push registration and returns to the login screen.
 */
package com.alvatec.ydb.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.AppInfoHelper;
import com.alvatec.ydb.api.AuthApi;
import com.alvatec.ydb.api.SessionManager;
import com.alvatec.ydb.api.VersionApi;
import com.alvatec.ydb.db.LoginDao;
import com.alvatec.ydb.db.LoginTable;
import com.alvatec.ydb.hms.HmsPushHelper;
import com.alvatec.ydb.model.LoginModel;
import com.alvatec.ydb.transform.CircleTransform;
import com.alvatec.ydb.ui.BaseFragment;
import com.alvatec.ydb.ui.activity.AboutActivity;
import com.alvatec.ydb.ui.activity.FeedBackActivity;
import com.alvatec.ydb.ui.activity.LoginActivity;
import com.alvatec.ydb.ui.activity.MessageSetActivity;
import com.alvatec.ydb.ui.activity.ProfileActivity;
import com.alvatec.ydb.ui.dialog.ConfirmDialogFragment;
import com.alvatec.ydb.update.UpdateManager;
import com.alvatec.ydb.update.UpdateResponse;
import com.alvatec.ydb.util.ToastUtils;
import com.alvatec.ydb.volley.VolleyCallBack;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.company_logo_img)
    private ImageView logoView;

    @ViewInject(R.id.company_name_text)
    private TextView companyNameText;

    @ViewInject(R.id.message_set_item)
    private View messageSetView;

    @ViewInject(R.id.feedback_item)
    private View feedbackView;

    @ViewInject(R.id.update_item)
    private View updateView;

    @ViewInject(R.id.about_item)
    private View aboutView;

    @ViewInject(R.id.logout_btn)
    private View logoutView;

    @ViewInject(R.id.version_text)
    private TextView versionText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void init(Bundle savedInstanceState) {

        // The cached login and its company are read without null checks, so both must exist when
        // this screen is built.
        LoginModel model = AuthApi.getInstance().getCachedLogin();

        // A non-empty logo URL is loaded with Picasso; otherwise the bundled default logo is used.
        // Both are cropped by CircleTransform.
        if (!TextUtils.isEmpty(model.getCompany().getLogo())) {
            Picasso.with(context).load(model.getCompany().getLogo()).transform(new CircleTransform()).into(logoView);
        } else {
            Picasso.with(context).load(R.mipmap.icon_logo_defult).transform(new CircleTransform()).into(logoView);
        }
        companyNameText.setText(model.getCompany().getName());

        logoView.setOnClickListener(this);
        messageSetView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        // Shown as "V" followed by the installed version name, so a version name x.y reads "Vx.y".
        versionText.setText("V" + AppInfoHelper.getInstance().getVersionName(context));
    }

    @Override
    public void onClick(View v) {
        // Tapping the logo opens the profile screen; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.logout_btn:
                showLogoutDialog();
                break;
            case R.id.message_set_item:
                startActivity(new Intent(context, MessageSetActivity.class));
                break;
            case R.id.feedback_item:
                startActivity(new Intent(context, FeedBackActivity.class));
                break;
            case R.id.update_item:
                // 调用版本更新接口
                VersionApi.getInstance().loadVersion(updateCallback);
                break;
            case R.id.about_item:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.company_logo_img:
                startActivity(new Intent(context, ProfileActivity.class));
                break;
            default:
                break;
        }
    }

    private void showLogoutDialog() {
        // Cancel only closes the dialog; the logout request is sent only from the positive button.
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance("提示", "您确认退出登录吗？", "确认", "取消");
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthApi.getInstance().logout(logoutCallback);
            }
        });
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * An empty version in the response shows nothing. Otherwise the versions are compared part by
     * part, and the update dialog opens only when the server's version is after the installed one.
     */
    private VolleyCallBack<UpdateResponse> updateCallback = new VolleyCallBack<UpdateResponse>() {
        @Override
        public void onSuccess(UpdateResponse response, String status, String raw) {
            if (!TextUtils.isEmpty(response.getVersion())) {
                String versionName = AppInfoHelper.getInstance().getVersionName(context);
                if (AppInfoHelper.getInstance().compareVersion(response.getVersion(), versionName) > 0) {
                    new UpdateManager(context).showUpdateDialog(response);
                } else {
                    // A server version equal to or older than the installed one gives a toast
                    // saying the app is already up to date.
                    ToastUtils.show(context, "您已经更新到最新版本了");
                }
            }
        }
    };

    private VolleyCallBack logoutCallback = new VolleyCallBack() {
        @Override
        public void onSuccess(Object response, String status, String raw) {
            // Ends the local session in order: flips the stored login row's status, clears the
            // session and stops both push channels. It then opens the login screen and finishes
            // the hosting activity, so Back does not return here. The cast of context to Activity
            // requires the fragment to be attached to an Activity.
            LoginTable table = LoginDao.getInstance().getLoginUser();
            LoginDao.getInstance().toggleLoginStatus(table);

            SessionManager.getInstance().clear();

            // 取消推送
            com.xiaomi.mipush.sdk.MiPushClient.unregisterPush(context);
            // Turns off the HMS push channel after the MiPush unregistration above.
            HmsPushHelper.Push.setPushEnabled(false);

            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            ((Activity) context).finish();
        }
    };
}
