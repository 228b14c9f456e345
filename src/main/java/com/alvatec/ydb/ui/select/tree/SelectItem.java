/*
 * Items link into a tree through addChildren, which sets the child's parent; level and root are
 * found by walking the parent links upward. Each item holds its own check, expanded and check-box
 * flags. It also keeps one BaseAdapterItem that makes its row view on first use and returns that
 * same view afterwards.
 */
package com.alvatec.ydb.ui.select.tree;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree that a SelectDialog lists. The root made by createRoot is not shown; its
 * children are the first level. The label is what the item view shows, the data is the model the
 * caller reads back from the selected items.
 */
public class SelectItem {

    /**
     * Shared by every item, roots included; ids start at 0 and rise by one per constructed item
     * within the process.
     */
    private static int nextId = 0;

    private final int id;
    private final Object label;
    private Object data;
    private SelectItem parent;
    private final List<SelectItem> children = new ArrayList<>();
    private boolean checked;
    private boolean expanded;
    private boolean checkBoxHidden;
    private BaseAdapterItem<?> itemView;

    public SelectItem(Object label) {
        this.id = nextId++;
        this.label = label;
    }

    public static SelectItem createRoot() {
        SelectItem root = new SelectItem(null);
        root.expanded = true;
        return root;
    }

    public int getId() {
        return id;
    }

    public Object getLabel() {
        return label;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public SelectItem getParent() {
        return parent;
    }

    public SelectItem getRootItem() {
        SelectItem root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }

    /**
     * The first level under the root is level 0.
     */
    public int getLevel() {
        // Starts at -1 so that the root, which has no parent, is -1 and its children are 0; a
        // grandchild of the root is 1.
        int level = -1;
        for (SelectItem p = parent; p != null; p = p.parent) {
            level++;
        }
        return level;
    }

    public void addChildren(SelectItem child) {
        // Sets the back link that getLevel and getRootItem walk; an item added straight into the
        // getChildren() list gets no parent link.
        child.parent = this;
        children.add(child);
    }

    public List<SelectItem> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * A hidden check box keeps its space in the row (see CheckBoxItemView).
     */
    public boolean isCheckBoxHidden() {
        return checkBoxHidden;
    }

    public BaseAdapterItem<?> getItemView() {
        return itemView;
    }

    /**
     * Returns this item, so that it can be chained to the constructor.
     */
    public SelectItem setItemView(BaseAdapterItem<?> itemView) {
        this.itemView = itemView;
        return this;
    }

    /**
     * The row of one SelectItem. Each item has its own instance, which makes its view once and
     * keeps it; the SelectDialog showing the row is its adapter.
     */
    public static abstract class BaseAdapterItem<T> {

        protected Context context;
        /**
         * Set on the first getView, before createView runs, and null before that.
         */
        protected SelectItem item;
        private SelectDialog adapter;
        private View view;

        public BaseAdapterItem(Context context) {
            this.context = context;
        }

        /**
         * Receives the item's label cast to T; the cast is unchecked, so a label of the wrong type
         * fails only where createView uses it as T.
         */
        public abstract View createView(SelectItem item, T data);

        /**
         * selected is true while the item is expanded.
         */
        public void onSelectionChanged(boolean selected) {
        }

        /**
         * checked is whether the dialog shows check boxes; the check state is read from the item.
         */
        public void updateChecked(boolean checked) {
        }

        public SelectDialog getAdapter() {
            return adapter;
        }

        @SuppressWarnings("unchecked")
        View getView(SelectDialog adapter, SelectItem item) {
            // Only the first call binds adapter and item and creates the view; later calls ignore
            // their arguments and return the cached view.
            if (view == null) {
                this.adapter = adapter;
                this.item = item;
                view = createView(item, (T) item.getLabel());
            }
            return view;
        }

        /**
         * Null until getView has run; SelectDialog uses this to tell a new row from an existing
         * one.
         */
        View getCreatedView() {
            return view;
        }
    }
}
