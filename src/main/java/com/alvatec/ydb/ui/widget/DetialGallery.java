/*
 * Replaces Gallery's velocity-driven fling with a single d-pad key step.
 */
package com.alvatec.ydb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery of cards that a fling moves by one card only.
 */
public class DetialGallery extends Gallery {

    public DetialGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling to the right (positive velocity) sends DPAD_LEFT and shows the previous item;
        // any other fling, zero included, shows the next.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
