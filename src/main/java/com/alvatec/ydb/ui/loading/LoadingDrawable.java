/*
 * Draws an animated loading icon from one five-corner outline, drawn four times in four colours at
 * 90 degree steps around the center. The whole group turns in half turns, driven by an
 * ObjectAnimator on the rotationAngle property, with pauses between turns. onBoundsChange computes
 * the outline from the bounds, and draw uses it with the current angle. setVisible stops and
 * resumes the animator, the Callback methods forward child requests to the host's callback, and
 * Builder supplies a fixed four-colour set.
 */
package com.alvatec.ydb.ui.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class LoadingDrawable extends Drawable implements Drawable.Callback {
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    private int centerX;

    /**
     * Current turn in degrees, set by the animator through setRotationAngle. It stays within 0 to
     * 360 and is reset to 0 after a full turn.
     */
    private int rotation;
    private ObjectAnimator animator;
    /**
     * Five outline corners, rebuilt on every bounds change. draw reads them, so bounds must be set
     * before the first draw.
     */
    private Point[] points = new Point[5];
    private Path path = new Path();
    private Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint secondPaint;
    private Paint thirdPaint;
    private Paint fourthPaint;

    /**
     * colors must hold at least four entries: indexes 0 to 3 feed the four paints in drawing
     * order. The animation starts right away, before any bounds are set.
     */
    public LoadingDrawable(int[] colors) {
        primaryPaint.setColor(colors[0]);

        secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondPaint.setColor(colors[1]);

        thirdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thirdPaint.setColor(colors[2]);

        fourthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fourthPaint.setColor(colors[3]);

        startAnimation();
    }

    /**
     * Runs the spin as a loop of 150 ms half turns. The first run goes 0 to 180 and ends at 180,
     * so the next goes 180 to 360 after a 600 ms pause. That run ends at 360, so rotation is reset
     * to 0 and the next run goes 0 to 180 after 300 ms. Each restart reuses the same animator with
     * new values and a new delay.
     */
    private void startAnimation() {
        animator = ObjectAnimator.ofInt(this, "rotationAngle", 0, 180);
        animator.setInterpolator(LINEAR_INTERPOLATOR);
        animator.setDuration(150);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A hidden or detached drawable stops here; setVisible starts it again.
                if (!isVisible()) {
                    return;
                }
                if (rotation == 180) {
                    animator.setIntValues(180, 360);
                    animator.setStartDelay(600);
                } else {
                    animator.setIntValues(0, 180);
                    animator.setStartDelay(300);
                    // An angle of 360 looks the same as 0, so the reset keeps the angle within 0
                    // to 360 without a visible jump.
                    rotation = 0;
                }
                animator.start();
            }
        });
        animator.start();
    }

    /**
     * The "rotationAngle" property that the animator sets.
     */
    public void setRotationAngle(int rotationAngle) {
        // invalidateSelf asks the host to redraw with the new angle; without it the value changes
        // but the picture stays still.
        rotation = rotationAngle;
        invalidateSelf();
    }

    /**
     * The host hides the drawable when it is detached or not shown: the spin stops then and goes
     * on when it is shown again.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // super.setVisible runs first, so isVisible is already false when cancel fires
        // onAnimationEnd, and the listener returns instead of restarting. Showing the drawable
        // again starts the animator only if it is not already running.
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            animator.cancel();
        } else if (!animator.isStarted()) {
            animator.start();
        }
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        drawDiamonds(canvas);
    }

    private void drawDiamonds(Canvas canvas) {
        // The turn is undone at the end, so the host's canvas is left as it was.
        canvas.save();
        // The pivot is (centerX, centerX), taking the center's y from centerX too. The layout
        // therefore matches bounds that are square with their top at 0, such as 0,0 to 300,300.
        canvas.rotate(rotation, centerX, centerX);
        path.reset();
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].x, points[i].y);
        }
        path.lineTo(points[0].x, points[0].y);
        canvas.save();
        canvas.drawPath(path, primaryPaint);
        canvas.restore();

        canvas.save();
        // The same path is drawn three more times, turned 90, 180 and 270 degrees, each in its own
        // paint, to form the four-colour pattern.
        canvas.rotate(90, centerX, centerX);
        canvas.drawPath(path, secondPaint);
        canvas.restore();

        canvas.save();
        canvas.rotate(180, centerX, centerX);
        canvas.drawPath(path, thirdPaint);
        canvas.restore();

        canvas.save();
        canvas.rotate(270, centerX, centerX);
        canvas.drawPath(path, fourthPaint);
        canvas.restore();
        canvas.restore();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Requests from a child drawable go to this drawable's own callback with this drawable as
        // the source; they are dropped when no callback is set.
        final Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter are applied to all four paints so the quarters stay alike.
        primaryPaint.setAlpha(alpha);
        secondPaint.setAlpha(alpha);
        thirdPaint.setAlpha(alpha);
        fourthPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        primaryPaint.setColorFilter(colorFilter);
        secondPaint.setColorFilter(colorFilter);
        thirdPaint.setColorFilter(colorFilter);
        fourthPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updatePoints(bounds);
    }

    // Outline of one quarter shape; drawDiamonds repeats it at 90 degree steps around the center.
    private void updatePoints(Rect bounds) {
        // With bounds 0,0 to 300,300: centerX is 150, radius 6, distance 20 and edge 150 - 106 =
        // 44. The points are (144,144), (144,124), (64,44), (44,64) and (124,144), a shape
        // reaching from near the center toward the top-left corner.
        centerX = bounds.centerX();
        final int radius = bounds.width() / 50;
        final int distance = bounds.width() / 15;
        final int edge = centerX - (int) (centerX / Math.sqrt(2));
        points[0] = new Point(centerX - radius, centerX - radius);
        points[1] = new Point(points[0].x, points[0].y - distance);
        points[2] = new Point(edge + distance, edge);
        points[3] = new Point(edge, edge + distance);
        points[4] = new Point(points[0].x - distance, points[0].y);
    }

    /**
     * Supplies the fixed set of four colours, one per quarter, to a new LoadingDrawable.
     */
    public static class Builder {
        private int[] colors;

        public Builder(Context context) {
            initColors(context);
        }

        private void initColors(Context context) {
            colors = new int[] { Color.parseColor("#ff7316"), Color.parseColor("#29b6f6"),Color.parseColor("#32cba5"),Color.parseColor("#ff6c6c") };
        }

        public Drawable build() {
            return new LoadingDrawable(colors);
        }
    }
}
