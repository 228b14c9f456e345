/*
 * Dashboard showing four consumption types (power, water, gas, steam) as cards in a gallery, kept
 * in step with a ViewPager of chart pages. init wires the adapters and both listeners, fills in
 * the company name and logo from the cached login, then requests the consumption figures. The
 * callback decorates the four models in a fixed order and hands them to the gallery adapter.
 * Gallery position i and pager page i stand for the same type. Choosing a card moves the pager to
 * that index, and swiping the pager steps the gallery by a simulated D-pad key.
 */
package com.alvatec.ydb.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.AuthApi;
import com.alvatec.ydb.api.WastageApi;
import com.alvatec.ydb.transform.CircleTransform;
import com.alvatec.ydb.model.LoginModel;
import com.alvatec.ydb.model.WastageModel;
import com.alvatec.ydb.model.WastageType;
import com.alvatec.ydb.response.WastageResonse;
import com.alvatec.ydb.ui.BaseFragment;
import com.alvatec.ydb.ui.adapter.BaseListAdapter;
import com.alvatec.ydb.ui.adapter.ViewHolder;
import com.alvatec.ydb.ui.widget.DetialGallery;
import com.alvatec.ydb.util.NumberUtils;
import com.alvatec.ydb.volley.VolleyCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WastageFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener {
    private Timer timer = null;
    private TimerTask timerTask = null;

    @ViewInject(R.id.gallery_view)
    private DetialGallery gallery;

    @ViewInject(R.id.pager_view)
    private ViewPager pager;
    @ViewInject(R.id.logo_image)
    private ImageView logoView;
    @ViewInject(R.id.company_name)
    private TextView companyName;

    private ChartPagerAdapter pagerAdapter;

    private WastageAdapter wastageAdapter;

    private TimerTask syncTask = new TimerTask() {
        public void run() {
            if (handler != null) {
                handler.sendEmptyMessage(gallery.getSelectedItemPosition());
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.metro_layout;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The gallery starts with an empty list and is filled when loadWastage's callback returns.
        wastageAdapter = new WastageAdapter(context, new ArrayList<WastageModel>(), R.layout.wastage_item);
        gallery.setAdapter(wastageAdapter);
        gallery.setOnItemSelectedListener(this);

        pagerAdapter = new ChartPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        // With four titles this is 3, so every chart page stays created once built. Switching
        // pages therefore does not rebuild a page and reload its content.
        pager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        pager.addOnPageChangeListener(this);
        // The cached login and its company are dereferenced with no null checks, so both must
        // exist when init runs.
        LoginModel model = AuthApi.getInstance().getCachedLogin();
        companyName.setText(model.getCompany().getName());
        // A null or empty logo falls back to the bundled avatar. Either image is cropped by
        // CircleTransform.
        if (!TextUtils.isEmpty(model.getCompany().getLogo())) {
            Picasso.with(context).load(model.getCompany().getLogo()).transform(new CircleTransform()).into(logoView);
        } else {
            Picasso.with(context).load(R.drawable.avatar).transform(new CircleTransform()).into(logoView);
        }
        loadWastage();
    }


    private void loadWastage() {
        WastageApi.getInstance().loadEnergyWastage(new VolleyCallBack() {
            @Override
            public void onSuccess(Object data, String status, String raw) {
                bindWastage((WastageResonse) data, status, raw);
            }

            public void bindWastage(WastageResonse wastageResonse, String status, String raw) {
                // Each of the four getters must return a model, since the setters are called on
                // them without checks.
                WastageModel power = wastageResonse.getPower();
                power.setTitle("电耗");
                power.setIconId(R.drawable.power_bg);
                power.setDrawableId(R.drawable.power_icon);
                power.setWastageType(WastageType.POWER);
                power.setUnit("kW·h");

                WastageModel water = wastageResonse.getWater();
                water.setTitle("水耗");
                water.setIconId(R.drawable.water_bg);
                water.setDrawableId(R.drawable.water_icon);
                water.setWastageType(WastageType.WATER);
                water.setUnit("m³");

                WastageModel gas = wastageResonse.getGas();
                gas.setTitle("气耗");
                gas.setIconId(R.drawable.gas_bg);
                gas.setDrawableId(R.drawable.gas_icon);
                gas.setWastageType(WastageType.GAS);
                gas.setUnit("m³");

                WastageModel steam = wastageResonse.getSteam();
                steam.setTitle("热耗");
                steam.setIconId(R.drawable.steam_bg);
                steam.setDrawableId(R.drawable.steam_icon);
                steam.setWastageType(WastageType.STEAM);
                steam.setUnit("m³");

                // This order must match ChartPagerAdapter's titles, because onItemSelected and
                // onPageSelected map positions one to one.
                List<WastageModel> wastageModelList = new ArrayList<>();

                wastageModelList.add(power);
                wastageModelList.add(water);
                wastageModelList.add(gas);
                wastageModelList.add(steam);

                wastageAdapter.setData(wastageModelList);
                wastageAdapter.notifyDataSetChanged();
            }
        });

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * A swipe moves the pager by one page, so a single simulated left or right key brings the
     * gallery level. When the change came from onItemSelected, the gallery already matches and
     * neither branch runs.
     */
    @Override
    public void onPageSelected(int position) {
        if (gallery.getSelectedItemPosition() > position) {
            gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else if (gallery.getSelectedItemPosition() < position) {
            gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The guard ends the loop between the two listeners. After setCurrentItem, onPageSelected
        // finds equal positions and sends no key.
        if (pager.getCurrentItem() != position)
            pager.setCurrentItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public class ChartPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page order is power, water, gas, steam. getCount is taken from this array.
         */
        private String[] titles = new String[]{"电耗", "水耗", "气耗", "热耗"};

        public ChartPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // The page's position: its fragment, also one restored after recreation, is found again by
        // the tag made from it
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 uses the WebView chart fragment and the other three use WastageChartFragment.
            if (position == 0)
                return WastageChartFragment2.newInstance(titles[position]);
            return WastageChartFragment.newInstance(titles[position]);
        }

    }

    private class WastageAdapter extends BaseListAdapter<WastageModel> {
        private Resources rs = getResources();

        public WastageAdapter(Context context, List<WastageModel> list, int resLayout) {
            super(context, list, resLayout);
        }

        @Override
        public void convert(ViewHolder holder, WastageModel item, int position) {
            int widthPixels = rs.getDisplayMetrics().widthPixels;
            int heightPixels = rs.getDisplayMetrics().heightPixels;
            // Integer division truncates the density factor: 480 dpi gives 3, 240 dpi gives 1
            // instead of 1.5, and 120 dpi gives 0. A factor of 0 removes every dp offset below.
            int density = rs.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            // Card width is the screen width less 12dp on each side and a further 24dp. For
            // example, 1080 px at factor 3 gives 1080 - 72 - 72 = 936.
            int width = widthPixels - 12 * density * 2 - 24 * density;
            // Card height is 40% of the screen height after removing 48dp and 60dp, less 16dp
            // twice. For example, 1920 px at factor 3 gives (1920 - 144 - 180) * 0.4 - 96 = 542.4,
            // truncated to 542.
            int height = (int) ((heightPixels - 48 * density - 60 * density) * 0.4 - 16 * density * 2);
            double value = Double.valueOf(item.getToday());
            // The change is measured against getCurrYesterday, not the getYesterday value shown on
            // the card.
            double tbValue = Double.valueOf(item.getCurrYesterday());
            double changePercent = 0.00d;
            // A zero or negative base leaves the change at 0, which avoids dividing by zero.
            // Example: today 120 against 100 gives 20.
            if (tbValue > 0)
                changePercent = (value - tbValue) / tbValue * 100;

            holder.getView(R.id.icon_layout).setLayoutParams(new LinearLayout.LayoutParams(width, height));
            holder.getView(R.id.icon_layout).setBackgroundResource(item.getIconId());
            holder.setText(R.id.today_value, NumberUtils.formatNumber(item.getToday(), 1));
            holder.setText(R.id.yesteryear_value, NumberUtils.formatNumber(item.getYesterday(), 1));

            holder.setText(R.id.wastage_name, item.getTitle() + "(" + item.getUnit() + ")");
            holder.setText(R.id.today_title, "今日消耗");
            holder.setText(R.id.yesteryear_title, "昨日消耗");

            holder.setText(R.id.tr_title, "环比%");
            // Math.abs drops the sign, so direction shows only through the arrow and the colour. A
            // change of exactly 0 counts as a fall: down arrow in green.
            holder.setText(R.id.tr_value, (changePercent > 0 ? "" : "") + Math.abs(NumberUtils.formatNumber(changePercent, 1)) + "");
            holder.setImageResource(R.id.icon, changePercent > 0 ? R.drawable.jt_up : R.drawable.jt_down);
            ((TextView) holder.getView(R.id.tr_value)).setTextColor(Color.parseColor(changePercent > 0 ? "#FFF000" : "#6DF00B"));

            holder.getView(R.id.wastage_name).setBackgroundResource(item.getDrawableId());
        }
    }
}
