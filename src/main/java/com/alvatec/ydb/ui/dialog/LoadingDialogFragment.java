/*
 * A cancelable, frameless loading dialog made of a spinner and a message. onCreate sets the style,
 * onCreateView inflates the layout, and onActivityCreated fills the spinner drawable and the
 * label.
 */
package com.alvatec.ydb.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alvatec.ydb.R;
import com.alvatec.ydb.ui.loading.LoadingDrawable;

public class LoadingDialogFragment extends DialogFragment {

    public static LoadingDialogFragment newInstance(String msg) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setCancelable(true);
        // The style has to be set here, before the framework builds the dialog, for it to take
        // effect.
        super.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.loading_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment adds the returned view to the dialog
        // itself.
        return inflater.inflate(R.layout.layout_loading_simple, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so getView returns the inflated layout.
        ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.loading_view);
        progressBar.setIndeterminateDrawable(new LoadingDrawable.Builder(getActivity()).build());

        TextView labelView = (TextView)getView().findViewById(R.id.label);
        Bundle arguments = this.getArguments();
        // The fixed text is used only when no arguments were given, which never happens for
        // instances built through newInstance.
        if (arguments != null) {
            labelView.setText(this.getArguments().getString("msg"));
        } else {
            labelView.setText("正在加载,请稍后...");
        }
    }
}
