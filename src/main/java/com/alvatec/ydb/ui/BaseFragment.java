package com.alvatec.ydb.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.ViewUtils;
import com.alvatec.ydb.R;
import com.alvatec.ydb.ui.dialog.LoadingDialogFragment;
import com.alvatec.ydb.util.ToastUtils;
import com.alvatec.ydb.volley.NetworkError;
import com.alvatec.ydb.volley.ParseError;
import com.alvatec.ydb.volley.ServerError;
import com.alvatec.ydb.volley.TimeoutError;
import com.alvatec.ydb.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Inflates getLayoutId, injects views into it, and calls init once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Separate from the dialog in BaseActivity, so hideLoading here does not touch the activity's
     * dialog.
     */
    private static LoadingDialogFragment loadingDialog;

    public Context mContext;

    // keeps the context and registers on the event bus
    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        mContext = r();
        EventBus.getDefault().register(this);

    }

    // unregisters from the event bus
    @Override
    public void H() {
        super.H();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container, because the fragment manager adds the returned view itself.
        final View view = inflater.inflate(getLayoutId(), container, false);

        ViewUtils.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init runs after injection, so subclasses can use injected views there.
        init(savedInstanceState);
    }

    // subclass init data or event
    public abstract void init(final Bundle savedInstanceState);

    // subclass layout
    public abstract int getLayoutId();

    /**
     * 隐藏进度框
     */
    public void hideLoading() {
        if (loadingDialog == null)
            return;
        if (loadingDialog.A()) {
            loadingDialog.a();
            loadingDialog = null;
        }
    }

    /**
     * 接受异常
     */
    @Subscribe
    public void onEventMainTread(VolleyError event) {
        // Only network, timeout, parse and server errors show a toast here; other types just hide
        // the dialog. A hosting BaseActivity also receives the same event.
        hideLoading();
        if (event instanceof NetworkError || event instanceof TimeoutError) {
            ToastUtils.show(mContext, R.string.network_error);
        } else if (event instanceof ParseError || event instanceof ServerError) {
            ToastUtils.show(mContext, R.string.server_error);
        }
    }

}
