/*
 * Builds the dialog body once, on the first getView, and rebuilds the row list in place on every
 * expand or collapse. Row views are made once per item by its item view and reused across
 * rebuilds. Style and indent are applied only when a row is first made, so setStyle after getView
 * reaches only rows made later. showCheckbox is read on every rebuild, and multiSelect only when
 * the selection is read.
 */
package com.alvatec.ydb.ui.select.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.alvatec.ydb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a selection dialog: the SelectItem tree under a root, one row per shown item,
 * built by each item's view. The caller puts getView into its dialog window and reads
 * getSelectedItems on confirm. A row that has children expands or collapses when tapped; the item
 * views check and clear items through setItemChecked.
 */
public class SelectDialog {

    private Context context;
    private SelectItem rootItem;
    private boolean multiSelect;
    private boolean showCheckbox;
    private int style;
    private ScrollView view;
    private LinearLayout rowsLayout;
    /**
     * True while the dialog itself shows check states (see setItemChecked).
     */
    private boolean updating;

    public SelectDialog(Context context, SelectItem rootItem) {
        this.context = context;
        this.rootItem = rootItem;
    }

    /**
     * false (the default): getSelectedItems holds at most one item.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    /**
     * A text appearance style for the labels of the rows.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * rowsLayout exists only after this first call, so refresh and toggleExpanded depend on
     * getView having run.
     */
    public View getView() {
        if (view == null) {
            view = new ScrollView(context);
            rowsLayout = new LinearLayout(context);
            rowsLayout.setOrientation(LinearLayout.VERTICAL);
            view.addView(rowsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            refresh();
        }
        return view;
    }

    /**
     * Every item of the tree under the root, depth first, shown or not.
     */
    public List<SelectItem> getItems() {
        // The root itself is left out: root with children A (child A1) and B gives [A, A1, B].
        List<SelectItem> items = new ArrayList<>();
        addItems(rootItem, items, false);
        return items;
    }

    /**
     * Checked items in tree order. A checked item whose children are checked too stands for them
     * and is left out; without multi select only the first one is returned.
     */
    public List<SelectItem> getSelectedItems() {
        List<SelectItem> selected = new ArrayList<>();
        for (SelectItem item : getItems()) {
            // hasCheckedChild looks only at direct children: with group G checked and its child A
            // checked, G is skipped and A returned; with no child checked, G itself is returned.
            if (item.isChecked() && !hasCheckedChild(item)) {
                selected.add(item);
                if (!multiSelect) {
                    break;
                }
            }
        }
        return selected;
    }

    /**
     * The check box listeners of the item views run again when a shown box changes here or when a
     * row is made: their rules are for the user's taps, so what they set meanwhile is left alone.
     * Else unticking one phase of a checked group, or expanding it, would clear its other phases.
     */
    public void setItemChecked(SelectItem item, boolean checked) {
        if (updating || item.isChecked() == checked) {
            return;
        }
        item.setChecked(checked);
        SelectItem.BaseAdapterItem<?> itemView = item.getItemView();
        // Before the row exists, only the item changes; refresh shows the state when the row is
        // made.
        if (itemView != null && itemView.getCreatedView() != null) {
            updating = true;
            itemView.updateChecked(showCheckbox);
            updating = false;
        }
    }

    private void toggleExpanded(SelectItem item) {
        item.setExpanded(!item.isExpanded());
        // The callback runs here because refresh calls onSelectionChanged only for rows it
        // creates, and this row already exists.
        item.getItemView().onSelectionChanged(item.isExpanded());
        refresh();
    }

    private void refresh() {
        // Held for the whole rebuild, so item-view listeners fired by updateChecked or by making a
        // row cannot change check states through setItemChecked.
        updating = true;
        // Rows are cached in the item views and re-added below, so they must be detached first; a
        // view cannot have two parents.
        rowsLayout.removeAllViews();
        List<SelectItem> shown = new ArrayList<>();
        addItems(rootItem, shown, true);
        // The indent is 16dp per level in pixels: at density 2.0, a level-2 row gets 64 extra
        // pixels on the left.
        int indent = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (final SelectItem item : shown) {
            // Named created, but true when the row has not been made yet and getView is about to
            // create it.
            boolean created = item.getItemView().getCreatedView() == null;
            View row = item.getItemView().getView(this, item);
            // Padding, click handling and style are set only on a new row, so repeated refreshes
            // don't stack the indent or the listeners.
            if (created) {
                row.setPadding(row.getPaddingLeft() + indent * item.getLevel(), row.getPaddingTop(),
                        row.getPaddingRight(), row.getPaddingBottom());
                if (!item.isLeaf()) {
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleExpanded(item);
                        }
                    });
                }
                if (style != 0) {
                    // The label is the row itself when it is a TextView, else its child with id
                    // select_item_label; rows with neither keep their text appearance.
                    View label = row instanceof TextView ? row : row.findViewById(R.id.select_item_label);
                    if (label instanceof TextView) {
                        TextViewCompat.setTextAppearance((TextView) label, style);
                    }
                }
                item.getItemView().onSelectionChanged(item.isExpanded());
            }
            item.getItemView().updateChecked(showCheckbox);
            rowsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        updating = false;
    }

    private static void addItems(SelectItem parent, List<SelectItem> items, boolean shownOnly) {
        for (SelectItem child : parent.getChildren()) {
            items.add(child);
            // A collapsed item is listed but its subtree is skipped; the subtree keeps its own
            // expanded flags, so re-expanding restores it as it was.
            if (!shownOnly || child.isExpanded()) {
                addItems(child, items, shownOnly);
            }
        }
    }

    private static boolean hasCheckedChild(SelectItem item) {
        for (SelectItem child : item.getChildren()) {
            if (child.isChecked()) {
                return true;
            }
        }
        return false;
    }
}
