package com.alvatec.ydb.ui.select.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alvatec.ydb.R;
import com.alvatec.ydb.ui.select.tree.SelectItem;

/**
 * Flat tree-select row with a label and a checkbox, and tapping anywhere on the row toggles the
 * box. A change clears every item in the adapter before storing the new state on this item, so at
 * most one item stays checked. It has no expand icon, so selection changes need no visual update.
 */
public class PlainItemView extends SelectItem.BaseAdapterItem<String> {
    private TextView label;
    private CheckBox checkBox;

    public PlainItemView(Context context) {
        super(context);
    }

    @Override
    public View createView(final SelectItem item, String data) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_plain_item, null, false);
        label = (TextView) view.findViewById(R.id.select_item_label);
        label.setText(data);
        checkBox = (CheckBox) view.findViewById(R.id.select_item_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Unchecking also goes through this loop, which leaves no item checked.
                for (SelectItem selectItem : getAdapter().getItems()) {
                    getAdapter().setItemChecked(selectItem, false);
                }
                item.setChecked(checked);
            }
        });
        // Set after the listener is attached. If the state changes, the listener clears the other
        // items while this view is built.
        checkBox.setChecked(item.isChecked());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        return view;
    }

    @Override
    public void onSelectionChanged(boolean selected) {
    }

    @Override
    public void updateChecked(boolean checked) {
        checkBox.setVisibility(checked ? View.VISIBLE : View.GONE);
        checkBox.setChecked(item.isChecked());
    }

}
