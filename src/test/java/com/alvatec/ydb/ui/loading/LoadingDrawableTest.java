/*
 * Checks under Robolectric that a LoadingDrawable built on the application context redraws only
 * while visible. It pauses the choreographer, hangs a counting callback on the spinner, then takes
 * it through visible, hidden and visible again, advancing the main looper's clock after each
 * change and asserting that frames appeared exactly in the visible passes.
 */
package com.alvatec.ydb.ui.loading;

import static org.junit.Assert.assertEquals;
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
    private int frames;
    /** Counts the spinner's redraws; a field, as a drawable keeps its callback only weakly. */
    private final Drawable.Callback host = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            frames++;
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    };

    @Test
    public void turnsWhileVisibleAndStopsWhileHidden() {
        // Paused, the choreographer's frame callbacks wait for the looper's clock instead of
        // running at once, so frames appear only as the loop below advances time.
        ShadowChoreographer.setPaused(true);
        Drawable spinner = new LoadingDrawable.Builder(RuntimeEnvironment.getApplication()).build();
        spinner.setCallback(host);
        for (boolean visible : new boolean[]{true, false, true}) {
            spinner.setVisible(visible, false);
            // Reset after the visibility change, so each pass counts only the redraws of its own
            // state.
            frames = 0;
            // frames come as the clock moves on, a step at a time
            for (int i = 0; i < 100; i++) {
                // 100 steps of 20 ms give each pass two seconds of clock.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertEquals("visible " + visible + ", frames " + frames, visible, frames > 0);
        }
    }
}
