/*
 * A simple confirm dialog with a title, a message and two buttons. newInstance packs the four
 * texts into the arguments, and onCreateDialog reads them back into the layout and wires the
 * buttons. Each button runs its optional listener, then dismisses.
 */
package com.alvatec.ydb.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alvatec.ydb.R;

public class ConfirmDialogFragment extends DialogFragment {

    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    /**
     * The positive text goes on the right button and the negative text on the left.
     */
    public static ConfirmDialogFragment newInstance(String title, String msg,
                                                    String positive ,String negative) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        bundle.putString("positive", positive);
        bundle.putString("negative", negative);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_pop_confim);
        dialog.setCanceledOnTouchOutside(true);

        // Texts and click handlers are set only when arguments exist. Without arguments the
        // buttons have no handlers.
        if (getArguments() != null) {
            String title = getArguments().getString("title");
            String msg = getArguments().getString("msg");
            String positive = getArguments().getString("positive");
            String negative = getArguments().getString("negative");

            ((TextView) dialog.findViewById(R.id.pop_title_text)).setText(title);
            ((TextView) dialog.findViewById(R.id.pop_title_msg)).setText(msg);
            ((TextView) dialog.findViewById(R.id.pop_button_right)).setText(positive);
            ((TextView) dialog.findViewById(R.id.pop_button_left)).setText(negative);

            // The listener field is read at click time, so setPositiveListener may be called any
            // time before the click.
            dialog.findViewById(R.id.pop_button_right).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (positiveListener != null) positiveListener.onClick(v);

                    dismiss();
                }
            });
            // The negative listener runs only when set. The dialog is dismissed either way.
            dialog.findViewById(R.id.pop_button_left).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (negativeListener != null) negativeListener.onClick(v);

                    dismiss();
                }
            });
        }

        return dialog;
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }
}
