/*
 * Caches child views for one inflated list row. create either inflates a new row and tags it with
 * a new holder, or reads the holder back from a recycled row's tag. getView finds each child id
 * once and keeps it in a SparseArray, and setText and setImageResource build on that lookup.
 */
package com.alvatec.ydb.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    /**
     * Holds the holder that create returned last; each call replaces it.
     */
    private static ViewHolder current;

    private Context context;
    private View convertView;
    private SparseArray<View> views;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        // The tag is what lets create get this holder back when the row is recycled.
        convertView.setTag(this);
    }

    public static ViewHolder create(Context context, View convertView,
                                    ViewGroup parent, int layoutId) {

        if (convertView == null) {
            current = new ViewHolder(context, parent, layoutId);
        } else {
            // The recycled view must have come from this class, or the cast fails.
            current = (ViewHolder) convertView.getTag();
        }

        return current;
    }

    public View getConvertView() {

        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {

        View view = views.get(viewId);
        // A miss also caches a null result, so an id that is not in the row is searched for again
        // on each call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so the caller's type must match the view: setText on an ImageView
        // id throws ClassCastException.
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
    }

    public void setImageResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
    }
}
