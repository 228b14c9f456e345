/*
 * Tree-select row with a label, an expand icon and a checkbox, where at most one item is checked
 * at a time. Changing the box clears every item in the adapter and then stores the new state on
 * this item. Only leaf rows toggle the box when tapped. onSelectionChanged swaps the expand arrow,
 * and updateChecked shows or hides the box.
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

public class ExpandableItemView extends SelectItem.BaseAdapterItem<String> {
    private TextView label;
    private CheckBox checkBox;
    private ImageView icon;

    public ExpandableItemView(Context context) {
        super(context);
    }

    @Override
    public View createView(final SelectItem item, String data) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_checkable_item, null, false);
        label = (TextView) view.findViewById(R.id.select_item_label);
        label.setText(data);
        icon = (ImageView) view.findViewById(R.id.select_item_icon);
        // A leaf directly under the root loses its icon slot, matched by id, so its label starts
        // at the edge. A deeper leaf keeps the slot as INVISIBLE so it lines up with siblings that
        // show an icon. Any non-leaf shows the icon. getParent must be non-null.
        if (item.getParent().getId() == item.getRootItem().getId() && item.isLeaf()) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(item.isLeaf() ? View.INVISIBLE : View.VISIBLE);
        }
        if (item.isLeaf()) {
            // The click handler reads the checkBox field when tapped, after it has been assigned
            // below. Non-leaf rows get no click listener here.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }
        checkBox = (CheckBox) view.findViewById(R.id.select_item_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Clearing everything first gives single selection: after this, only this item can
                // hold a check.
                for (SelectItem selectItem : getAdapter().getItems()) {
                    getAdapter().setItemChecked(selectItem, false);
                }
                item.setChecked(checked);
            }
        });
        // If this changes the box's state, the listener runs and clears other items during
        // creation.
        checkBox.setChecked(item.isChecked());
        return view;
    }

    @Override
    public void onSelectionChanged(boolean selected) {
        icon.setImageResource(selected ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
    }

    @Override
    public void updateChecked(boolean checked) {
        checkBox.setVisibility(checked ? View.VISIBLE : View.GONE);
        checkBox.setChecked(item.isChecked());
    }

}
