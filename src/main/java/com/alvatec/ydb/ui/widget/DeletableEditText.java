/*
 * Puts a clear icon in the right compound-drawable slot whenever the field holds text, and clears
 * the field on a tap over it. A TextWatcher checks again after every change, so the icon also goes
 * when code empties the field.
 */
package com.alvatec.ydb.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button at its right end, shown while it holds text; tapping the button
 * empties the field.
 */
public class DeletableEditText extends EditText {

    private Drawable clearDrawable;

    public DeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables uses these bounds as set, so they are set first: 1.5 times the text
        // size, for example 60 px square for 40 px text.
        clearDrawable.setBounds(0, 0, (int) (getTextSize() * 1.5f), (int) (getTextSize() * 1.5f));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        // Also runs once here, so text set from the layout before the watcher was added still gets
        // the icon.
        updateClearButton();
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; drawables set on the other three sides stay.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
