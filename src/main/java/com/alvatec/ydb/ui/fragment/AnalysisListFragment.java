/*
 * Builds a fixed menu of analysis entries and opens the matching screen when an entry is tapped.
 * onCreate reads titles and subtitles from string arrays and pairs them by index with a local icon
 * table and activity table into AnalysisItem rows. init uses the injected views and binds those
 * rows to the list through AnalysisAdapter. One index ties a row to its title, icon and the
 * activity it starts, so the arrays must stay in the same order.
 */
package com.alvatec.ydb.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.ui.BaseFragment;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.activity.CostAnlsActivity;
import com.alvatec.ydb.ui.activity.ElectriccalAnlsActivity;
import com.alvatec.ydb.ui.activity.ElectricityAnlsActivity;
import com.alvatec.ydb.ui.activity.GasAnlsActivity;
import com.alvatec.ydb.ui.activity.SteamAnlsActivity;
import com.alvatec.ydb.ui.activity.WaterAnlsActivity;
import com.alvatec.ydb.ui.adapter.BaseListAdapter;
import com.alvatec.ydb.ui.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AnalysisListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener{

    @ViewInject(R.id.action_bar)
    private ActionBar actionBar;

    @ViewInject(R.id.list)
    private ListView listView;

    private String[] titles;
    private String[] subtitles;
    private int[] iconIds;
    /**
     * Target screens, indexed like titles: tapping list position i starts activityClasses[i].
     */
    private Class[] activityClasses;

    private List<AnalysisItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titles = getResources().getStringArray(R.array.analysis_titles);
        subtitles = getResources().getStringArray(R.array.analysis_intros);

        iconIds = new int[]{
                R.mipmap.ic_menu_shengchan,
                R.mipmap.ic_menu_dianli,
                R.mipmap.ic_menu_dian,
                R.mipmap.ic_menu_shui,
                R.mipmap.ic_menu_qi,
                R.mipmap.ic_menu_re,
        };
        activityClasses = new Class[]{
                CostAnlsActivity.class,
                ElectriccalAnlsActivity.class,
                ElectricityAnlsActivity.class,
                WaterAnlsActivity.class,
                GasAnlsActivity.class,
                SteamAnlsActivity.class
        };

        items = new ArrayList<>();
        // The list length follows the titles array, and subtitles and iconIds are read at the same
        // index. Each must therefore hold at least as many entries as titles.
        for (int i = 0; i < titles.length; i++) {
            items.add(new AnalysisItem(iconIds[i], titles[i], subtitles[i]));
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        actionBar.setActionbarTitle(R.string.title_analysis);
        // Colours the action bar's first child view with the primary colour.
        actionBar.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        AnalysisAdapter adapter = new AnalysisAdapter(context, items, R.layout.list_item_analysis);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnalysisItem item = (AnalysisItem) parent.getItemAtPosition(position);
        // Starts the screen only when the tapped row's title matches titles at that position, so a
        // row whose position and index disagree opens nothing.
        if (TextUtils.equals(item.getTitle(), titles[position])) {
            Intent intent = new Intent(context, activityClasses[position]);
            startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    /**
     * Row data for one menu entry: an icon resource id, a title and a subtitle, set once in the
     * constructor.
     */
    private class AnalysisItem {
        private int iconId;
        private String title;
        private String subtitle;

        public AnalysisItem(int iconId, String title, String subtitle) {
            this.iconId = iconId;
            this.title = title;
            this.subtitle = subtitle;
        }

        public int getIconId() {
            return iconId;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }

    private class AnalysisAdapter extends BaseListAdapter<AnalysisItem> {

        public AnalysisAdapter(Context context, List mData, int itemLayoutRes) {
            super(context, mData, itemLayoutRes);
        }

        /**
         * Fills one row view from an item: the title and subtitle text views and the icon image.
         */
        @Override
        public void convert(ViewHolder holder, AnalysisItem item, int position) {
            holder.setText(R.id.title_text, item.getTitle());
            holder.setText(R.id.subtitle_text, item.getSubtitle());
            holder.setImageResource(R.id.point_img, item.getIconId());
        }
    }
}
