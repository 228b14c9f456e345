/*
 * Provides the common setup for activities. onCreate sets the layout from getLayoutId, injects
 * views, registers on the EventBus and then calls the subclass init. A single loading dialog is
 * shown and hidden through a static field that all instances share. Any VolleyError posted on the
 * bus hides that dialog and shows a toast chosen by the error type.
 */
package com.alvatec.ydb.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.alvatec.ydb.R;
import com.alvatec.ydb.ui.dialog.LoadingDialogFragment;
import com.alvatec.ydb.util.ToastUtils;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * This is static, so every BaseActivity instance works with the same dialog object and not one
     * of its own.
     */
    private static LoadingDialogFragment loadingDialog;

    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set first because ViewUtils.inject looks up views in this layout.
        super.setContentView(getLayoutId());

        context = this;

        ViewUtils.inject(this);
        // Registration comes before init, so events a subclass causes during init already reach
        // onEventMainTread.
        EventBus.getDefault().register(this);

        init(savedInstanceState);
    }

    // subclass init data or event
    public abstract void init(final Bundle savedInstanceState);

    // subclass layout
    public abstract int getLayoutId();

    /**
     * 显示进度框
     */
    public void showLoading(String msg) {
        FragmentManager manager = null;
        try {
            manager = this.getSupportFragmentManager();
            // Any old fragment tagged "dialog" is removed in the same transaction that shows the
            // new one, so only one stays attached.
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment fragment = manager
                    .findFragmentByTag("dialog");
            if (fragment != null) {
                transaction.remove(fragment);
            }

            // The message is only used when the dialog is created; until hideLoading clears the
            // field, later calls keep the first message.
            if (loadingDialog == null)
                loadingDialog = LoadingDialogFragment.newInstance(msg);

            if (!loadingDialog.isAdded()) {
                loadingDialog.show(transaction, "dialog");
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("显示loading dialog 异常");
        }
    }

    /**
     * 隐藏进度框
     */
    public void hideLoading() {
        if (loadingDialog == null)
            return;
        // The field is only cleared when the dialog is visible, so a dialog that was added but is
        // not yet shown keeps its reference.
        if (loadingDialog.isVisible()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(View anchor) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接受异常
     */
    @Subscribe
    public void onEventMainTread(VolleyError event) {
        hideLoading();
        if (event instanceof NetworkError || event instanceof TimeoutError) {
            ToastUtils.show(this, R.string.network_error);
        } else if (event instanceof ParseError || event instanceof ServerError) {
            ToastUtils.show(this, R.string.server_error);
        } else {
            ToastUtils.show(this, event.getMessage());
        }
    }
}
