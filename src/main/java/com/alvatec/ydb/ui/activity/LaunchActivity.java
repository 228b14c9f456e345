/*
 * Shows the launch screen for two seconds and then routes the user. With a stored login row it
 * signs in again with the saved token; without one it opens the login screen. On HMS devices it
 * first connects to Huawei push and requests a push token, and only logs the outcome. The token
 * sign-in ends in one of two places: loginCallback stores the new token and opens the main screen,
 * or the VolleyError event falls back to the login screen. signingIn ties that error to this
 * sign-in.
 */
package com.alvatec.ydb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.hms.support.api.push.TokenResult;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.AppInfoHelper;
import com.alvatec.ydb.api.AuthApi;
import com.alvatec.ydb.db.LoginDao;
import com.alvatec.ydb.db.LoginTable;
import com.alvatec.ydb.hms.HmsPushHelper;
import com.alvatec.ydb.hms.common.LogUtils2;
import com.alvatec.ydb.hms.common.callback.IntCallback;
import com.alvatec.ydb.hms.push.handler.PushTokenCallback;
import com.alvatec.ydb.model.LoginModel;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.volley.VolleyCallBack;
import com.android.volley.VolleyError;

/**
 * 启动页
 */
public class LaunchActivity extends BaseActivity {
    private final Handler handler = new Handler();
    /**
     * Set only once a token sign-in starts, so a VolleyError event that arrives before the delay
     * ends does not open the login screen from here.
     */
    private boolean signingIn;

    @Override
    public void init(Bundle savedInstanceState) {
        if (AppInfoHelper.getInstance().isHmsDevice()) {
            HmsPushHelper.connect(this, new IntCallback() {

                @Override
                public void accept(int rst) {
                    // The token request follows whatever rst connect passes, and its result is
                    // only written to the log.
                    HmsPushHelper.Push.getToken(new PushTokenCallback() {

                        @Override
                        public void onResult(int rst, TokenResult tokenResult) {
                            LogUtils2.log("华为push连接成功");
                            LogUtils2.log("华为push获取token成功");
                        }
                    });
                }
            });
        }
        // The runnable runs on the main thread through this Handler, so it can start activities
        // directly; onDestroy drops it if the screen closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //延迟2秒后跳转
                //判断用户是否登录
                LoginTable login = LoginDao.getInstance().getLoginUser();
                if (login != null) {
                    //自动登录
                    signingIn = true;
                    // Success lands in loginCallback; a failed request arrives as a VolleyError
                    // event and is handled in onEventMainTread.
                    AuthApi.getInstance().loginForToken(login.getToken(), loginCallback);
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                }
            }
        }, 2000);
    }

    /**
     * token登录结果回调
     */
    private VolleyCallBack<LoginModel> loginCallback = new VolleyCallBack<LoginModel>() {

        @Override
        public void onSuccess(LoginModel data, String status, String rawData) {
            this.onLoginSuccess(data, status, rawData);
        }

        /**
         * 登录成功回调
         *
         * @param data    登录Model
         * @param status  服务器返回的状态
         * @param rawData 服务器返回json字符串
         */
        public void onLoginSuccess(LoginModel data, String status, String rawData) {
            // The login row is read again here rather than kept from the delay step. The new token
            // and the raw JSON are saved, and the main screen opened, only when both the row and
            // the server model exist.
            LoginTable user = LoginDao.getInstance().getLoginUser();
            if (user != null && data != null) {
                user.setToken(data.getToken());
                user.setLoginJson(rawData);
                LoginDao.getInstance().save(user);

                //跳转
                startActivity(new Intent(context, MainActivity.class));
                finish();
            }
        }
    };

    /**
     * A failed token sign-in (an expired token, no network) shows its message, then the login
     * screen.
     */
    @Override
    public void onEventMainTread(VolleyError event) {
        super.onEventMainTread(event);
        // isFinishing keeps an error that arrives after this activity is already leaving, for
        // example after the success path finished it, from opening a second login screen.
        if (signingIn && !isFinishing()) {
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        }
    }

    /**
     * Leaving during the delay leaves the next screen unopened.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_launch;
    }
}
