/*
 * Provides a custom action bar view. It inflates a fixed layout with a title, a label, a home area
 * with a logo, a row of actions and a custom container. Each ActionBarItem decides what is shown
 * through its type and resource id, and is stored as the tag of its view. A single onClick then
 * reads that tag and passes the click on to the item's listener, for the home area and for every
 * added action.
 */
package com.alvatec.ydb.ui.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatec.ydb.R;

public class ActionBar extends FrameLayout implements View.OnClickListener {

    private TextView titleView, labelView;
    private FrameLayout homeView;
    private ImageView logoView;
    private LinearLayout actionsContainer;

    private LayoutInflater inflater;

    private RelativeLayout customView;

    public ActionBar(Context context, AttributeSet attrs) {
        // Only this two-argument constructor exists, so the view is meant to be created from an
        // XML layout.
        super(context, attrs);

        inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // findViewById below finds them.
        inflater.inflate(R.layout.actionbar, this, true);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        labelView = (TextView) findViewById(R.id.top_action_bar_label);
        homeView = (FrameLayout) findViewById(R.id.top_action_bar_nav_back);
        logoView = (ImageView) findViewById(R.id.top_action_bar_logo);
        actionsContainer = (LinearLayout) findViewById(R.id.actionbar_actions);
        customView = (RelativeLayout) findViewById(R.id.custom_view);
    }

    /**
     * An Image item sets the logo and a Text item sets the label. A View item changes neither, but
     * it still gets the home click listener.
     */
    public void setHomeAction(ActionBarItem action) {
        if (action.getType() == ActionBarItem.ItemType.Image) {
            setActionBarLogo(action.getResourceId());
        } else if (action.getType() == ActionBarItem.ItemType.Text) {
            setActionbarLabel(action.getResourceId());
        }
        setActionBarHomeListener(action);
    }

    public void setActionBarLogo(int resourceId) {
        logoView.setImageResource(resourceId);
    }

    public void setActionBarHomeListener(ActionBarItem action) {
        // The item is kept as the tag so that onClick can later find its listener.
        homeView.setTag(action);
        homeView.setOnClickListener(this);
        homeView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the logo's visibility changes; the home container stays as it is.
     */
    public void setDisplayHomeAsUpEnabled(boolean showUp) {
        if (showUp) {
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }
    }

    public void setActionbarTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setActionbarTitle(int title) {
        titleView.setText(title);
    }

    public TextView getActionbarTitle() {
        return titleView;
    }

    public void setActionbarLabel(int label) {
        labelView.setText(label);
    }

    public TextView getActionbarLabel() {
        return labelView;
    }

    public FrameLayout getActionbarHome() {
        return homeView;
    }

    public void setActionbarLabel(CharSequence label) {
        labelView.setText(label);
    }

    public ImageView getActionBarLogo() {
        return logoView;
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ActionBarItem) {
            OnClickListener listener = ((ActionBarItem) tag)
                    .getClickListener();
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    public void addAction(ActionBarItem action) {
        // Using the current child count as the index adds the new action at the end of the row.
        final int index = actionsContainer.getChildCount();
        addAction(action, index);
    }

    public void addAction(ActionBarItem action, int index) {
        final View view = createActionView(action);
        actionsContainer.addView(view, index);
    }

    public void clearActions() {
        actionsContainer.removeAllViews();
    }

    public int getActionCount() {
        return actionsContainer.getChildCount();
    }

    /**
     * The resource id means a drawable for Image, a string for Text and a whole layout for View.
     * Each view is inflated without being attached, and addAction then adds it at the chosen
     * index.
     */
    private View createActionView(ActionBarItem action) {
        View actionView = null;

        if (action.getType() == ActionBarItem.ItemType.Image) {
            actionView = inflater.inflate(R.layout.layout_action_action_bar_item, actionsContainer, false);
            ImageView iconView = (ImageView) actionView.findViewById(R.id.actionbaritem_img);
            iconView.setImageResource(action.getResourceId());
        } else if (action.getType() == ActionBarItem.ItemType.Text) {
            actionView = inflater.inflate(R.layout.actionbar_item_text, actionsContainer, false);
            TextView txtView = (TextView) actionView.findViewById(R.id.text_item);
            txtView.setText(action.getResourceId());
        } else if (action.getType() == ActionBarItem.ItemType.View) {
            actionView = inflater.inflate(action.getResourceId(), actionsContainer, false);
        }

        actionView.setTag(action);
        actionView.setOnClickListener(this);
        return actionView;
    }

    public RelativeLayout getCustomerView() {
        return customView;
    }

}
