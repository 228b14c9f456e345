/*
 * Describes one action bar entry: its kind, one resource id and a click listener.
 */
package com.alvatec.ydb.ui.actionbar;

import android.view.View;

public interface ActionBarItem {

    public enum ItemType {
        Image,
        Text,
        View
    }

    public ItemType getType();

    public int getResourceId();

    public View.OnClickListener getClickListener();

}
