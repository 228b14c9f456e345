/*
 * A callback for WheelView; oldValue and newValue are item indices, not the adapter's numbers.
 */
package com.alvatec.ydb.ui.wheel;

/**
 * Told each time the current item of a WheelView changes, by a scroll or by setCurrentItem.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
