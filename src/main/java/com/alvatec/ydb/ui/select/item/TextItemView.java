/*
 * Shows any data object as a bare TextView holding String.valueOf of it, so null data shows as the
 * text null.
 */
package com.alvatec.ydb.ui.select.item;

import android.view.View;
import android.widget.TextView;

import com.alvatec.ydb.ui.select.tree.SelectItem;

public class TextItemView extends SelectItem.BaseAdapterItem<Object> {

    /**
     * The base class receives a null context. createView reads context when it builds the
     * TextView.
     */
    protected TextItemView() {
        super(null);
    }

    @Override
    public View createView(SelectItem item, Object data) {
        TextView tv = new TextView(context);
        tv.setText(String.valueOf(data));
        return tv;
    }

    @Override
    public void onSelectionChanged(boolean selected) {

    }


}
