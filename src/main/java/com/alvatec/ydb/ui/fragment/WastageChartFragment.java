/*
 * Loads a local HTML chart page in a WebView and fills it with today's and yesterday's consumption
 * series for water, gas or steam. init maps the title argument to a WastageType and loads the
 * page. When the page finishes loading, loadChartData requests the data, and renderChart passes it
 * to the page's createChart function as JavaScript literals. The page-finished callback reads the
 * wastageType field, so the type is set before the page load starts.
 */
package com.alvatec.ydb.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.WastageApi;
import com.alvatec.ydb.model.WastageChartModel;
import com.alvatec.ydb.model.WastageType;
import com.alvatec.ydb.ui.BaseFragment;
import com.alvatec.ydb.volley.VolleyCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WastageChartFragment extends BaseFragment {

    @ViewInject(R.id.wastage_webView)
    private WebView webView;

    @ViewInject(R.id.title_text)
    private TextView titleView;

    private WastageType wastageType;
    /**
     * Factory that stores the tab title in the arguments; init reads it back under the same
     * "title" key.
     */
    public static WastageChartFragment newInstance(String title) {
        WastageChartFragment fragment = new WastageChartFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    public void init(Bundle savedInstanceState) {

        String title = getArguments().getString("title");
        // Any title other than these three leaves wastageType null, and that null is passed on to
        // the API call.
        if (TextUtils.equals(title, "水耗")) {
            wastageType = WastageType.WATER;
        } else if (TextUtils.equals(title, "气耗")) {
            wastageType = WastageType.GAS;
        } else if (TextUtils.equals(title, "热耗")) {
            wastageType = WastageType.STEAM;
        }
        titleView.setText("实时流量(m\u00B3)");

        // JavaScript must be enabled for the later javascript: URL that calls createChart to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            // The data request waits until the page has loaded, so createChart is called only once
            // the page is in place. Each finished load fetches again.
            @Override
            public void onPageFinished(WebView view, String url) {
                loadChartData(wastageType);
            }
        });

        webView.loadUrl("file:///android_asset/hchart/wastage_anls_line_chart.html");
    }

    private void loadChartData(WastageType wastageType) {
        WastageApi.getInstance().loadConsumeChart(wastageType, new VolleyCallBack<WastageChartModel>() {
            @Override
            public void onSuccess(WastageChartModel response, String status, String raw) {
                renderChart(response.getToday(), response.getYesterday());
            }
        });
    }

    private void renderChart(List<WastageChartModel.ChartModel> today, List<WastageChartModel.ChartModel> yesterday ) {
        // Builds three JavaScript literals. Today points at 10:00 and 10:05 with values 1.5 and
        // 2.0, plus one yesterday value 1.0, give times ['10:00','10:05',] and values
        // [[1.5,2.0,],[1.0,]]. Axis labels come only from today's times. If either list is null,
        // times is [] and values is [[],[]].
        StringBuffer legend = new StringBuffer("['今日','昨日']");
        StringBuffer times = new StringBuffer("[");
        StringBuffer values = new StringBuffer("[");
        if (today != null && yesterday != null) {
            values.append("[");
            for (int i = 0; i < today.size(); i++) {
                times.append("'");
                times.append(formatTime(today.get(i).getTime()));
                times.append("'");
                times.append(",");
                values.append(today.get(i).getValue());
                values.append(",");
            }
            values.append("]");
            values.append(",");

            values.append("[");
            for (int i = 0; i < yesterday.size(); i++) {
                values.append(yesterday.get(i).getValue());
                values.append(",");
            }
            values.append("]");
        } else {
            values.append("[");
            values.append("]");
            values.append(",");

            values.append("[");
            values.append("]");
        }
        StringBuffer timesJs = times.append("]");
        StringBuffer valuesJs = values.append("]");

        // Passes the data into the page by loading a javascript: URL that calls createChart with
        // the legend, times and values.
        webView.loadUrl("javascript:createChart(" + legend + "," + timesJs + "," + valuesJs + ");");
    }

    private String formatTime(String timestamp) {
        // Converts a 14-digit yyyyMMddHHmmss string to HH:mm: hour digits 08 and minute digits 30
        // give "08:30". A string that fails to parse returns null, which renderChart writes into
        // the times as 'null'.
        String longTimeFormat;
        String shortTimeFormat = null;
        SimpleDateFormat simpleDateFormat;
        String dateTime;

        longTimeFormat = "yyyyMMddHHmmss";
        simpleDateFormat = new SimpleDateFormat(longTimeFormat, Locale.CHINA);
        Date date = null;
        try {
            date = simpleDateFormat.parse(timestamp);

            shortTimeFormat = "HH:mm";
            simpleDateFormat = new SimpleDateFormat(shortTimeFormat, Locale.CHINA);

            dateTime = simpleDateFormat.format(date);
        } catch (ParseException e) {
            dateTime = null;
        }

        return dateTime;
    }

}
