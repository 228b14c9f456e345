/*
 * Draws adapter items around currentItem and turns drags into index changes. onTouchEvent adds
 * finger movement to scrollOffset, steps the index through moveBy each time the offset passes one
 * item height, and settles on the nearer item on release. Every change goes through
 * setCurrentItem, which wraps or rejects the index, keeps the adapter's highlight in step and
 * tells the listeners.
 */
package com.alvatec.ydb.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of items of a NumericWheelAdapter, the current one in the middle between two lines.
 * Dragging moves the current item one step per item height; a cyclic wheel goes on past its ends.
 */
public class WheelView extends View {

    /**
     * This is the number of items shown in full. onDraw also paints one more above and one more
     * below, so items that come in during a drag are already drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    private NumericWheelAdapter viewAdapter;
    /**
     * Index into the adapter, starting at 0; setViewAdapter does not reset it.
     */
    private int currentItem;
    private boolean cyclic;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    private float lastY;
    /**
     * How far the items are dragged from their places, less than one item height.
     */
    private float scrollOffset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#dddddd"));
    }

    public void setViewAdapter(NumericWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // A new adapter may change the item height, so the view is measured again as well as
        // redrawn.
        requestLayout();
        invalidate();
    }

    public NumericWheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index out of range wraps round on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps the index into range: with 12 items, -1 becomes 11 and 13 becomes 1.
            index = ((index % count) + count) % count;
        }
        // Setting the current index again tells no listener.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            viewAdapter.setCurrentIndex(index);
            // Listeners run in the order they were added, each one given the old and the new
            // index.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private float getItemHeight() {
        // With no adapter the height is zero, so onMeasure then asks only for the padding.
        return viewAdapter != null ? viewAdapter.getTextSize() * 2 : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 54 px text gives 108 px items and 540 px plus padding; resolveSize lets the
        // parent's limits win.
        int height = (int) (getItemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        textPaint.setTextSize(viewAdapter.getTextSize());
        // With five visible items, i runs from -3 to 3.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            textPaint.setColor(viewAdapter.getTextColor(index));
            // Subtracting half of ascent plus descent puts the vertical middle of the text on y
            // instead of its baseline.
            canvas.drawText(viewAdapter.getItemText(index), getWidth() / 2f,
                    y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null || !isEnabled()) {
            return false;
        }
        float itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the drag once the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // dragging down brings the earlier items into the middle
                while (scrollOffset >= itemHeight && moveBy(-1)) {
                    // With items 100 px tall, a 250 px drag down makes two steps back and leaves
                    // 50 px. At the end of a wheel that is not cyclic, moveBy fails and the loop
                    // stops.
                    scrollOffset -= itemHeight;
                }
                while (scrollOffset <= -itemHeight && moveBy(1)) {
                    scrollOffset += itemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the wheel settles on the nearer item. A drag of more than half an
                // item counts as one more step, and then the offset goes back to zero.
                if (scrollOffset > itemHeight / 2) {
                    moveBy(-1);
                } else if (scrollOffset < -itemHeight / 2) {
                    moveBy(1);
                }
                scrollOffset = 0;
                invalidate();
                break;
        }
        // Takes every event, so the move and up events of the gesture keep coming here.
        return true;
    }

    /**
     * false at an end of a wheel that is not cyclic.
     */
    private boolean moveBy(int steps) {
        int index = currentItem + steps;
        if (!cyclic && (index < 0 || index >= viewAdapter.getItemsCount())) {
            return false;
        }
        setCurrentItem(index);
        return true;
    }
}
