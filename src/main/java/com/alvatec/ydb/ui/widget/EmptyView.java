/*
 * Switches itself and one companion view the opposite ways: showMessage shows the text and hides
 * the companion, and hideEmptyView does the reverse.
 */
package com.alvatec.ydb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A message that takes the place of its companion view while there is nothing to show in it.
 */
public class EmptyView extends TextView {

    private View companionView;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setCompanionView(View companionView) {
        this.companionView = companionView;
    }

    public void showMessage(String message) {
        setText(message);
        setVisibility(View.VISIBLE);
        // With no companion, only this view's own visibility changes.
        if (companionView != null) {
            // GONE, not INVISIBLE, so the hidden view takes no space in the layout.
            companionView.setVisibility(View.GONE);
        }
    }

    public void hideEmptyView() {
        setVisibility(View.GONE);
        if (companionView != null) {
            companionView.setVisibility(View.VISIBLE);
        }
    }
}
