/*
 * Stores the type, resource id and listener given to the constructor and returns them as they are.
 * There are no setters, so an item's values stay fixed after creation.
 */
package com.alvatec.ydb.ui.actionbar;

import android.view.View;

public class SimpleActionBarItem implements ActionBarItem {

    private View.OnClickListener clickListener;
    private ItemType itemType;
    private int resourceId;

    /**
     * A null listener is allowed; ActionBar.onClick then ignores clicks on this item.
     */
    public SimpleActionBarItem(ItemType itemType, int resourceId,
                               View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.itemType = itemType;
        this.resourceId = resourceId;
    }

    @Override
    public ItemType getType() {
        return itemType;
    }

    @Override
    public int getResourceId() {
        return resourceId;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
