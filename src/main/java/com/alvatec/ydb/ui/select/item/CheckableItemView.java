/*
 * Tree-select row with a label, an expand icon and a checkbox. Changing the box clears every item
 * in the adapter, applies the new state to this item's children, and stores it on the item. This
 * gives one checked branch at a time. onSelectionChanged swaps the icon between the less and more
 * arrows.
 */
package com.alvatec.ydb.ui.select.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatec.ydb.R;
import com.alvatec.ydb.ui.select.tree.SelectItem;

public class CheckableItemView extends SelectItem.BaseAdapterItem<String> {
    private TextView label;
    private CheckBox checkBox;
    private ImageView icon;

    public CheckableItemView(Context context) {
        super(context);
    }

    @Override
    public View createView(final SelectItem item, String data) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_checkable_item, null, false);
        label = (TextView) view.findViewById(R.id.select_item_label);
        label.setText(data);
        icon = (ImageView) view.findViewById(R.id.select_item_icon);
        // A leaf has nothing to expand, so its icon is removed from the layout.
        if (item.isLeaf()) {
            icon.setVisibility(View.GONE);
        }
        checkBox = (CheckBox) view.findViewById(R.id.select_item_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Clearing must come before setting the children. In the reverse order the loop
                // would wipe the children just checked. Unchecking leaves every item cleared.
                for (SelectItem selectItem : getAdapter().getItems()) {
                    getAdapter().setItemChecked(selectItem, false);
                }
                // Only the items returned by getChildren are set; deeper descendants keep the
                // cleared state.
                for (SelectItem selectItem : item.getChildren()) {
                    getAdapter().setItemChecked(selectItem, checked);
                }
                item.setChecked(checked);
            }
        });
        checkBox.setChecked(item.isChecked());
        return view;
    }

    @Override
    public void onSelectionChanged(boolean selected) {
        icon.setImageResource(selected ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
    }

    @Override
    public void updateChecked(boolean checked) {
        checkBox.setChecked(item.isChecked());
    }

}
