/*
 * Maps wheel indices to numbers and their text. It also keeps the index that WheelView treats as
 * current, so that item gets its own colour.
 */
package com.alvatec.ydb.ui.wheel;

import android.content.Context;
import android.graphics.Color;

/**
 * The numbers minValue..maxValue for a WheelView, index 0 being minValue, each written with the
 * format (for example "%02d月"). The item at the current index is drawn highlighted.
 */
public class NumericWheelAdapter {

    private static final int TEXT_COLOR = Color.parseColor("#999999");
    private static final int CURRENT_TEXT_COLOR = Color.parseColor("#333333");

    private int minValue;
    private int maxValue;
    private String format;
    private int currentIndex;
    private float textSize;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        // 18sp in pixels: with a scaledDensity of 3 the size is 54 px, and WheelView makes each
        // item twice that tall.
        textSize = 18 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public int getItemsCount() {
        // The range is inclusive, so 1..12 gives 12 items.
        return maxValue - minValue + 1;
    }

    public String getItemText(int index) {
        int value = minValue + index;
        // With 1..12, index 5 is the value 6, written "06" with a "%02d" format, or as the bare
        // number when there is no format.
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    public void setCurrentIndex(int currentIndex) {
        // This is 0 until it is set, and WheelView.setCurrentItem keeps it in step with the wheel.
        this.currentIndex = currentIndex;
    }

    public int getTextColor(int index) {
        return index == currentIndex ? CURRENT_TEXT_COLOR : TEXT_COLOR;
    }

    public float getTextSize() {
        return textSize;
    }
}
