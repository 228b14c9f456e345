/*
 * Provides the common setup for fragments. onCreate keeps the host activity as context and
 * registers on the EventBus, onCreateView inflates getLayoutId and injects views, and
 * onViewCreated then calls the subclass init. onDestroy unregisters from the bus, pairing with the
 * registration in onCreate. A VolleyError posted on the bus hides the loading dialog and shows a
 * toast for network or server errors.
 */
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
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment extends Fragment {

    /**
     * This static field is separate from the one in BaseActivity, and all fragments share it.
     */
    private static LoadingDialogFragment loadingDialog;

    public Context context;

    // keeps the context and registers on the event bus
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity gives the host activity at this point; the field is not updated if the
        // fragment later moves to another host.
        context = getActivity();
        EventBus.getDefault().register(this);

    }

    // unregisters from the event bus
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(getLayoutId(), container, false);

        // Injection runs against the inflated view, because the fragment's own view is not set
        // yet.
        ViewUtils.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init runs only after the view exists, so the injected view fields are ready to use.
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
        if (loadingDialog.isVisible()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 接受异常
     */
    @Subscribe
    public void onEventMainTread(VolleyError event) {
        hideLoading();
        if (event instanceof NetworkError || event instanceof TimeoutError) {
            ToastUtils.show(context, R.string.network_error);
        } else if (event instanceof ParseError || event instanceof ServerError) {
            ToastUtils.show(context, R.string.server_error);
        }
    }

}
