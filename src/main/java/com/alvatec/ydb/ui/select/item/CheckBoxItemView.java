/*
 * Tree-select row showing a text label with a checkbox, and tapping anywhere on the row toggles
 * the box. When the box changes, every child of any parent other than this item's parent is
 * unchecked in the adapter, and the new state is stored on the item. Checks can therefore only sit
 * within one sibling group at a time. The label and checkBox fields point at the most recently
 * created view, and updateChecked acts on them.
 */
package com.alvatec.ydb.ui.select.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alvatec.ydb.R;
import com.alvatec.ydb.ui.select.tree.SelectItem;

public class CheckBoxItemView extends SelectItem.BaseAdapterItem<String> {
    private TextView label;
    private CheckBox checkBox;

    public CheckBoxItemView(Context context) {
        super(context);
    }

    @Override
    public View createView(final SelectItem item, String data) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_checkabox_item, null, false);
        label = (TextView) view.findViewById(R.id.select_item_label);
        label.setText(data);
        checkBox = (CheckBox) view.findViewById(R.id.select_item_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                for (SelectItem selectItem : getAdapter().getItems()) {
                    // Parents are compared by reference, so siblings sharing this item's parent
                    // are left alone and several of them can be checked together. Every adapter
                    // item must have a non-null parent.
                    if (selectItem.getParent() != item.getParent()) {
                        for (SelectItem child : selectItem.getParent().getChildren()) {
                            getAdapter().setItemChecked(child, false);
                        }
                    }
                }
                item.setChecked(checked);
            }
        });
        // This is set after the listener is attached. If it changes the box's state, the listener
        // runs and clears the other groups while the view is being built.
        checkBox.setChecked(item.isChecked());
        if (item.isCheckBoxHidden())
            view.findViewById(2131296337).setVisibility(View.INVISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        return view;
    }

    @Override
    public void updateChecked(boolean checked) {
        checkBox.setVisibility(checked ? View.VISIBLE : View.GONE);
        checkBox.setChecked(item.isChecked());
    }

}
