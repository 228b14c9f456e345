/*
 * Shows a line chart comparing today's and yesterday's readings in a WebView that runs a bundled
 * HTML page. init sets up the WebView and loads the page, and the data request is only sent from
 * onPageFinished, so the page is loaded before anything is drawn. The API callback passes the
 * model's two lists to drawChart. drawChart turns them into three JavaScript array literals and
 * calls the page's createChart function through a javascript: URL.
 */
package com.alvatec.ydb.ui.fragment;

import android.os.Bundle;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WastageChartFragment2 extends BaseFragment {

    @ViewInject(R.id.title_bar)
    private TextView titleView;

    @ViewInject(R.id.webView)
    private WebView webView;


    /**
     * Creates the fragment with the given title stored in its arguments bundle under the key
     * "title".
     */
    public static WastageChartFragment2 newInstance(String title) {
        WastageChartFragment2 f = new WastageChartFragment2();

        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);

        return f;
    }


    @Override
    public int getLayoutId() {
        return R.layout.wastage_chart_layout;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        titleView.setText("实时负荷(kW)");
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAllowFileAccess(true);
        // The client is installed before loadUrl so that onPageFinished fires for this load.
        // Waiting for it means the javascript: call in drawChart is made against a finished page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A reload of the page fires this again, and each time sends a new request and
                // redraws the chart.
                loadChartData(WastageType.POWER);
            }
        });
        webView.loadUrl("file:///android_asset/hchart/wastage_anls_line_chart.html");
    }

    private void loadChartData(WastageType wastageType) {
        WastageApi.getInstance().loadCompanyOnlineChart(new VolleyCallBack() {
            @Override
            public void onSuccess(Object data, String status, String raw) {
                // The cast assumes the API hands back a WastageChartModel for this request.
                bindChart((WastageChartModel) data, status, raw);
            }

            public void bindChart(WastageChartModel model, String status, String raw) {
                drawChart(model.getToday(), model.getYesterday());
            }
        });
    }

    /**
     * Worked example: today holds points at 08:30 and 08:45 with values 3 and "x", and yesterday
     * holds the value 4. This gives xAxis ['08:30','08:45',] and series [[3.0,null,],[4.0,]]. The
     * trailing commas are kept. The header always names the two lines.
     */
    private void drawChart(List<WastageChartModel.ChartModel> today, List<WastageChartModel.ChartModel> yesterday) {
        StringBuffer header = new StringBuffer("['今日','昨日']");
        StringBuffer xAxis = new StringBuffer("[");
        StringBuffer series = new StringBuffer("[");
        // Both lists are needed. If either is null, xAxis and series stay as the empty arrays []
        // and the chart gets no data.
        if (today != null && yesterday != null) {
            series.append("[");
            for (WastageChartModel.ChartModel model : today) {
                xAxis.append("'");
                // formatTime returns null when parsing fails, and StringBuffer appends that as the
                // text null, giving the label 'null'.
                xAxis.append(formatTime(model.getTime()));
                xAxis.append("'");
                xAxis.append(",");

                series.append(toNumberLiteral(model.getValue()));
                series.append(",");
            }
            series.append("]");
            series.append(",");
            series.append("[");
            // Yesterday adds values only. The x labels come from today's points alone, so the
            // categories follow today's count.
            for (WastageChartModel.ChartModel model : yesterday) {
                series.append(toNumberLiteral(model.getValue()));
                series.append(",");
            }
            series.append("]");
        }

        xAxis.append("]");

        series.append("]");
        // The three literals are placed into the URL as built, with no further escaping.
        webView.loadUrl("javascript:createChart(" + header + "," + xAxis + "," + series + ");");
    }


    /**
     * Produces text that is a valid JavaScript number or null. It returns null for a null value,
     * text that does not parse, NaN or infinity. Otherwise it returns Double's text, e.g. " 42 "
     * becomes "42.0".
     */
    private String toNumberLiteral(Object value) {
        if (value == null) {
            return "null";
        }
        try {
            double d = Double.parseDouble(String.valueOf(value).trim());
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return "null";
            }
            return String.valueOf(d);
        } catch (NumberFormatException e) {
            return "null";
        }
    }

    /**
     * Turns a 14-digit yyyyMMddHHmmss timestamp into HH:mm, e.g. a time ending in 083000 becomes
     * 08:30. Both formatters are created on each call.
     */
    private String formatTime(String time) {
        try {
            DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            Date date = format.parse(time);
            DateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
            return hourMinuteFormat.format(date);
        } catch (ParseException e) {
        }
        return null;
    }
}
