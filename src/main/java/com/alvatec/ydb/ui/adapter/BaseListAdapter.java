/*
 * Provides a generic list adapter that keeps a list of items and one row layout id. getView gets a
 * ViewHolder for the row and hands it to the subclass convert with the item, so subclasses only
 * fill in the fields.
 */
package com.alvatec.ydb.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    public Context context;
    private List<T> list;
    private int layoutId;

    public BaseListAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    /**
     * This appends into the list it holds, so a list passed in by the caller also grows. When
     * either list is null nothing happens. The caller must call notifyDataSetChanged afterwards.
     */
    public void addData(List<T> list) {
        if (this.list == null || list == null)
            return;
        this.list.addAll(list);
    }

    /**
     * Replaces the list, kept by reference like the one given to the constructor.
     */
    public void setData(List<T> list) {
        this.list = list;
    }

    public List<T> getData() {
        return list;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {

        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the row position, so it changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView brings back its existing holder; a null one makes a new holder
        // with a freshly inflated row.
        ViewHolder holder = ViewHolder.create(context, convertView, parent, layoutId);
        convert(holder, list.get(position), position);

        return holder.getConvertView();
    }
}
