/*
 * Signs a user in with a name and password and records the result in the local login table. On
 * open it fills in the most recently used name. If that row asked to be remembered, it also fills
 * in the password and ticks the remember box; typing another name then looks that name up and
 * refills both. A press on the login button checks the trimmed fields, shows a loading indicator
 * and calls the login API. On success, loginCallback saves or creates the row for that name,
 * resets the signed-in state of the others and opens the main screen.
 */
package com.alvatec.ydb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.AuthApi;
import com.alvatec.ydb.db.LoginDao;
import com.alvatec.ydb.db.LoginTable;
import com.alvatec.ydb.model.LoginModel;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.widget.DeletableEditText;
import com.alvatec.ydb.util.ToastUtils;
import com.alvatec.ydb.volley.VolleyCallBack;

import java.util.Date;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {

    //用户名
    @ViewInject(R.id.login_username)
    private DeletableEditText userNameInput;

    @ViewInject(R.id.login_password)
    private DeletableEditText passwordInput;

    /**
     * An ImageView used as a check box: its selected state is the remember choice, flipped in
     * clickRememberPassword and read when a login succeeds.
     */
    @ViewInject(R.id.login_remember_me_checkbox)
    private ImageView rememberCheckbox;

    @ViewInject(R.id.actionbar)
    private ActionBar actionBar;

    @Override
    public void init(Bundle savedInstanceState) {
        actionBar.setActionbarTitle(R.string.login);

        //显示最近登录的用户名
        //需要记住密码，则密码默认也填上
        LoginTable user = LoginDao.getInstance().getLastLoginUser();
        if (user != null) {
            String loginName = user.getLoginName();
            String loginPass = user.getLoginPass();
            userNameInput.setText(loginName);
            if (user.isRemember()) {
                rememberCheckbox.setSelected(true);
                passwordInput.setText(loginPass);
            }
            // The watcher is added after the fields are filled, so the setText above triggers no
            // lookup that could overwrite them. It is added only when a previous login exists.
            userNameInput.addTextChangedListener(userNameWatcher);
        }
    }

    /**
     * 登录按钮点击事件
     *
     * @param view 登录按钮
     */
    public void clickLogin(View view) {
        attemptLogin();
    }

    /**
     * 登录操作
     */
    private void attemptLogin() {
        // 获取登录 input 的值
        String username = userNameInput.getText().toString().trim();
        // Both values are trimmed, so a password made only of spaces counts as empty and
        // validateInput rejects it.
        String password = passwordInput.getText().toString().trim();

        // 验证 input 值
        if (validateInput(username, password)) {
            //执行登录操作
            showLoading("正在登录...");
            AuthApi.getInstance().login(username, password, loginCallback);
        }
    }

    /**
     * 登录结果回调
     */
    private final VolleyCallBack<LoginModel> loginCallback = new VolleyCallBack<LoginModel>() {

        @Override
        public void onSuccess(LoginModel data, String status, String rawData) {
            this.onLoginResult(data, status, rawData);
        }

        /**
         * 登录成功回调
         *
         * @param data    登录Model
         * @param status  服务器返回的状态
         * @param rawData 服务器返回json字符串
         */
        public void onLoginResult(LoginModel data, String status, String rawData) {
            hideLoading();
            if (data != null) {
                // The fields are read again at callback time rather than passed along, so the name
                // and password saved are whatever the fields hold when the response arrives.
                String userName = userNameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                boolean isRemember = rememberCheckbox.isSelected();

                // Rows are looked up by login name: an existing row for this name is updated,
                // otherwise a new row is made and filled below.
                LoginTable user = LoginDao.getInstance().getUserByLoginName(userName);
                if (user == null) {
                    user = new LoginTable();
                }

                //是否记住密码
                if (isRemember) {
                    user.setLoginPass(password);
                } else {
                    // Unticking remember clears any password stored earlier for this name.
                    user.setLoginPass(null);
                }
                user.setLoginName(userName);
                user.setRemember(isRemember);
                user.setToken(data.getToken());
                user.setLoginTime(com.alvatec.ydb.util.DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                user.setLoginJson(rawData);
                user.setLogined(true);
                // The row is saved before the reset below, which is given this name so that the
                // signed-in state of the other rows is reset.
                LoginDao.getInstance().save(user);

                //重置其他用户登录状态
                LoginDao.getInstance().resetLoginedStatusExcept(userName);

                //跳转
                startActivity(new Intent(context, MainActivity.class));
                finish();
            }
        }
    };

    /**
     * 验证数据
     */
    private boolean validateInput(String username, String password) {
        // TextUtils.isEmpty treats null and the empty string alike. Checking stops at the first
        // bad field, with its own toast.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(this, "用户名输入错误");
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, "密码输入错误");
            return false;
        }

        return true;
    }

    /**
     * 记住密码点击事件
     */
    public void clickRememberPassword(View view) {
        rememberCheckbox.setSelected(!rememberCheckbox.isSelected());
    }

    /**
     * 登录名监听器
     */
    private TextWatcher userNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The lookup runs on every keystroke with the full current text. With a row stored for
            // "abc", typing "ab" finds nothing, so the password is cleared and remember unticked;
            // typing the final "c" then fills both from the row.
            LoginTable user = LoginDao.getInstance().getUserByLoginName(s.toString());
            if (user != null) {
                String password = user.getLoginPass();
                boolean isRemember = user.isRemember();
                passwordInput.setText(password);
                rememberCheckbox.setSelected(isRemember);
            } else {
                passwordInput.setText(null);
                rememberCheckbox.setSelected(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }
}
