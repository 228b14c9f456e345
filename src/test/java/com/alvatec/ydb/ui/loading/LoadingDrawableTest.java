package com.alvatec.ydb.ui.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The loading dialog's spinner: it turns while its host (the dialog's ProgressBar) shows it, stops
 * when the host hides it (detached, dialog closed) and turns again when shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingDrawableTest {

    @Test
    public void turnsWhileVisibleAndStopsWhileHidden() {
        ShadowChoreographer.setPaused(true);
        Drawable spinner = new LoadingDrawable.Builder(RuntimeEnvironment.getApplication()).build();
        int[] frames = {0};
        spinner.setCallback(new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                frames[0]++;
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        });
        for (boolean visible : new boolean[]{true, false, true}) {
            spinner.setVisible(visible, false);
            frames[0] = 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(visible, frames[0] > 0);
        }
    }
}
