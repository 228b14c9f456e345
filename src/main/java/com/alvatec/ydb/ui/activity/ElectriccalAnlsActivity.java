/*
 * Shows electrical statistics for one monitoring point: after the electric monitor tree loads, it
 * fetches a summary table and a line chart for a date and cycle, and redraws them when the
 * monitor, attribute group or date changes. The text of attributeView names the current group, and
 * both showTable and showChart branch on it. selectedAttributes picks which series the chart
 * draws, and the cycle field sets how times and axis labels are formatted when data is rendered.
 * The view tags hold the current monitor, the last table model and the last chart list, so the
 * dialogs can redraw or compare without a new request. The chart data is only pushed into the
 * WebView after the asset page has finished loading, because it is delivered by calling the page's
 * createChart function.
 */
package com.alvatec.ydb.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.ElectricalApi;
import com.alvatec.ydb.api.MonitorTreeApi;
import com.alvatec.ydb.model.AttributeModel;
import com.alvatec.ydb.model.Cycle;
import com.alvatec.ydb.model.ElectricalChartModel;
import com.alvatec.ydb.model.ElectricalTableModel;
import com.alvatec.ydb.model.MonitorModel;
import com.alvatec.ydb.model.MonitorType;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.actionbar.ActionBarItem;
import com.alvatec.ydb.ui.actionbar.SimpleActionBarItem;
import com.alvatec.ydb.ui.date.DatePickerFragment;
import com.alvatec.ydb.ui.date.DatePickerFragment.DateMode;
import com.alvatec.ydb.ui.select.tree.SelectDialog;
import com.alvatec.ydb.ui.select.item.CheckBoxItemView;
import com.alvatec.ydb.ui.select.item.CheckableItemView;
import com.alvatec.ydb.ui.select.item.ExpandableItemView;
import com.alvatec.ydb.ui.select.tree.SelectItem;
import com.alvatec.ydb.ui.table.TableAdapter;
import com.alvatec.ydb.ui.table.TableView;
import com.alvatec.ydb.ui.widget.EmptyView;
import com.alvatec.ydb.util.DateUtils;
import com.alvatec.ydb.util.NumberUtils;
import com.alvatec.ydb.volley.VolleyCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is also the click listener for the three selector rows registered in init; onClick
 * routes each row to its dialog by view id.
 */
public class ElectriccalAnlsActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.action_bar)
    private ActionBar actionBar;

    /**
     * The tag of this view holds the current MonitorModel. buildMonitorTree, the monitor dialog
     * and the date picker read it back to know which monitor is shown.
     */
    @ViewInject(R.id.device_name_view)
    private TextView deviceNameView;

    /**
     * The text is a group name such as "负荷". showTable and showChart compare it by exact string,
     * so it must equal one of the top-level names in attributeTree or nothing is drawn.
     */
    @ViewInject(R.id.attribute_view)
    private TextView attributeView;

    @ViewInject(R.id.unit_view)
    private TextView unitView;

    /**
     * The text is both what the user sees and the date argument sent to the API. Its pattern
     * follows the cycle (yyyy-MM-dd, yyyy-MM or yyyy), and showDatePicker parses it back with that
     * same pattern.
     */
    @ViewInject(R.id.date_view)
    private TextView dateView;

    /**
     * showTable stores the last ElectricalTableModel in this view's tag, and the attribute dialog
     * reads it to redraw without fetching again.
     */
    @ViewInject(R.id.table_view)
    private TableView tableView;

    /**
     * Renders the asset chart page, and through its tag keeps the last chart list for redrawing.
     */
    @ViewInject(R.id.web_view)
    private WebView webView;

    @ViewInject(R.id.empty_view)
    private EmptyView emptyView;

    /**
     * 监测点数据
     */
    private List<MonitorModel> monitorModels = new ArrayList<>();

    /**
     * 电力属性树形结构
     */
    private List<AttributeModel> attributeTree = new ArrayList<AttributeModel>() {{
        // Filled by the instance initializer of an anonymous ArrayList subclass. There are two
        // levels: five groups, and under each group leaf attributes whose code names the matching
        // measurement of a chart point. Leaf codes are what showChart and showAttributeDialog
        // match on.
        List<AttributeModel> powerAttribute = new ArrayList<>();
        powerAttribute.add(new AttributeModel("A相", "pa", "kW", null));
        powerAttribute.add(new AttributeModel("B相", "pb", "kW", null));
        powerAttribute.add(new AttributeModel("C相", "pc", "kW", null));
        powerAttribute.add(new AttributeModel("总负荷", "p", "kW", null));
        add(new AttributeModel("负荷", "ptrunk", "kW", powerAttribute));

        List<AttributeModel> ampereAttribute = new ArrayList<>();
        ampereAttribute.add(new AttributeModel("A相", "ia", "A", null));
        ampereAttribute.add(new AttributeModel("B相", "ib", "A", null));
        ampereAttribute.add(new AttributeModel("C相", "ic", "A", null));
        ampereAttribute.add(new AttributeModel("零线电流", "iz", "A", null));
        add(new AttributeModel("电流", "itrunk", "A", ampereAttribute));

        List<AttributeModel> voltageAttribute = new ArrayList<>();
        voltageAttribute.add(new AttributeModel("A相", "ua", "V", null));
        voltageAttribute.add(new AttributeModel("B相", "ub", "V", null));
        voltageAttribute.add(new AttributeModel("C相", "uc", "V", null));
        voltageAttribute.add(new AttributeModel("Uab相", "uab", "V", null));
        voltageAttribute.add(new AttributeModel("Ubc相", "ubc", "V", null));
        voltageAttribute.add(new AttributeModel("Uca相", "uca", "V", null));
        add(new AttributeModel("电压", "utrunk", "V", voltageAttribute));

        List<AttributeModel> wattlessAttribute = new ArrayList<>();
        wattlessAttribute.add(new AttributeModel("A相", "qa", "kvar", null));
        wattlessAttribute.add(new AttributeModel("B相", "qb", "kvar", null));
        wattlessAttribute.add(new AttributeModel("C相", "qc", "kvar", null));
        wattlessAttribute.add(new AttributeModel("总无功功率", "q", "kvar", null));
        add(new AttributeModel("无功功率", "qtrunk", "kvar", wattlessAttribute));

        List<AttributeModel> powerFactorAttribute = new ArrayList<>();
        // Power factor leaves and their group carry an empty unit, so the attribute dialog shows
        // only the group name in unitView, with no brackets.
        powerFactorAttribute.add(new AttributeModel("A相", "pfa", "", null));
        powerFactorAttribute.add(new AttributeModel("B相", "pfb", "", null));
        powerFactorAttribute.add(new AttributeModel("C相", "pfc", "", null));
        powerFactorAttribute.add(new AttributeModel("总功率因数", "pf", "", null));
        add(new AttributeModel("功率因数", "pftrunk", "", powerFactorAttribute));
    }};

    /**
     * 已被选中的属性(默认进入页面的时候选中总负荷，展示图形和表格)
     */
    private List<AttributeModel> selectedAttributes = new ArrayList<AttributeModel>() {{
        // Field initializers run in textual order, so attributeTree is already filled here. Index
        // 0 is the load group, and its child 3 has code "p", so the first chart has exactly one
        // series.
        add(attributeTree.get(0).getChild().get(3)); // 负荷 > 总负荷
    }};

    /**
     * 时间
     */
    private Cycle cycle = Cycle.DAY;

    @Override
    public int getLayoutId() {
        return R.layout.activity_electrical_anls;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        actionBar.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.blue_700));
        actionBar.setActionbarTitle(R.string.str_electriccal_anls);
        actionBar.getActionbarTitle().setTextColor(getResources().getColor(R.color.white));
        // The home button finishes the activity.
        actionBar.setHomeAction(new SimpleActionBarItem(ActionBarItem.ItemType.Image, R.mipmap.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        // The scroll view holding the table and chart is given to the empty view as its companion.
        // The monitor callback later either hides the empty view or shows a message on it.
        emptyView.setCompanionView(findViewById(R.id.scroll_view));

        findViewById(R.id.device_name_layout).setOnClickListener(this);
        findViewById(R.id.attribute_layout).setOnClickListener(this);
        findViewById(R.id.date_layout).setOnClickListener(this);
        // Nothing else is requested until this returns, because every table and chart request
        // needs the monitor id that the callback stores in deviceNameView's tag.
        loadMonitors(MonitorType.ELECTRIC);
    }

    /**
     * 加载电力监测点数据
     */
    private void loadMonitors(MonitorType monitorType) {
        // The callback's untyped data is cast to a monitor list and handed to handleMonitors
        // together with the status and the raw response.
        MonitorTreeApi.getInstance().loadMonitorTree(MonitorType.ELECTRIC, new VolleyCallBack() {
            @Override
            public void onSuccess(Object data, String status, String raw) {
                handleMonitors((List<MonitorModel>) data, status, raw);
            }

            public void handleMonitors(List<MonitorModel> monitorModels, String status, String raw) {
                // For a null or empty result, only the message is shown. The labels, tags and date
                // stay unset, so deviceNameView's tag remains null.
                if (monitorModels != null && !monitorModels.isEmpty()) {
                    for (MonitorModel monitorModel : monitorModels) {
                        // Items are appended to the activity's list rather than replacing it. The
                        // shown code calls this only once, from init, so the list ends up holding
                        // the top-level monitors in server order.
                        ElectriccalAnlsActivity.this.monitorModels.add(monitorModel);
                    }
                    final MonitorModel firstMonitor = ElectriccalAnlsActivity.this.monitorModels.get(0);
                    deviceNameView.setText(firstMonitor.getText());
                    deviceNameView.setTag(firstMonitor);
                    // The defaults are the first monitor, the first group "负荷" and today's date.
                    // unitView becomes the group name followed by its unit in brackets, here
                    // "负荷(kW)". showTable later matches on this group text.
                    attributeView.setText(attributeTree.get(0).getText());
                    attributeView.setTag(attributeTree.get(0));
                    unitView.setText(attributeTree.get(0).getText() + "(" + attributeTree.get(0).getUnit() + ")");
                    final String today = DateUtils.getToday();
                    dateView.setText(today);

                    // The table is requested right away. The chart has to wait for the page,
                    // because its data is delivered by calling a script function.
                    loadTable(String.valueOf(firstMonitor.getId()), today, cycle);

                    // 加载图表页面
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAllowFileAccess(true);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Runs only once the page has loaded, so that createChart is defined
                            // when showChart calls it. The cycle is passed as the literal DAY,
                            // which matches the field's initial value.
                            loadChart(String.valueOf(firstMonitor.getId()), today, Cycle.DAY);
                        }
                    });
                    webView.loadUrl("file:///android_asset/hchart/electrical_anls_line_chart.html");
                    // The content is revealed once loading of the table and chart has started.
                    emptyView.hideEmptyView();
                } else {
                    emptyView.showMessage("暂无监测点");
                }
            }
        });
    }

    /**
     * 加载表格数据
     */
    private void loadTable(String monitorId, String date, Cycle cycle) {
        // The request is made per monitor id, date text and cycle. The data is cast to a table
        // model, and showTable both renders it and caches it in tableView's tag.
        ElectricalApi.getInstance().getTable(monitorId, date, cycle, new VolleyCallBack() {
            @Override
            public void onSuccess(Object data, String status, String raw) {
                handleTable((ElectricalTableModel) data, status, raw);
            }

            public void handleTable(ElectricalTableModel tableModel, String status, String raw) {
                showTable(tableModel);
            }
        });
    }

    /**
     * 加载图表数据
     */
    private void loadChart(String monitorId, String date, Cycle cycle) {
        // The data is cast to a list of points, and showChart renders it and caches it in
        // webView's tag, including when the list is null.
        ElectricalApi.getInstance().getChart(monitorId, date, cycle, new VolleyCallBack() {
            @Override
            public void onSuccess(Object data, String status, String raw) {
                handleChart((List<ElectricalChartModel>) data, status, raw);
            }

            public void handleChart(List<ElectricalChartModel> chartModels, String status, String raw) {
                showChart(chartModels);
            }
        });
    }

    /**
     * 显示表格数据
     */
    private void showTable(ElectricalTableModel tableModel) {
        // Rows are String arrays. Row 0 is the header and column 0 holds the row labels.
        final List<String[]> data = new ArrayList<>();
        // If the group text matches none of the five names, data stays empty and the adapter
        // reports 0 rows and 0 columns.
        if (TextUtils.equals(attributeView.getText().toString(), "负荷")) {
            // TextUtils.isEmpty treats null and "" alike, so a missing value shows as an empty
            // cell. Any other value goes through NumberUtils.formatNumber with 1.
            String paAvg = TextUtils.isEmpty(tableModel.getAvg().getPaAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getPaAvg(), 1);
            String pbAvg = TextUtils.isEmpty(tableModel.getAvg().getPbAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getPbAvg(), 1);
            String pcAvg = TextUtils.isEmpty(tableModel.getAvg().getPcAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getPcAvg(), 1);
            String pAvg = TextUtils.isEmpty(tableModel.getAvg().getpAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getpAvg(), 1);
            String paMax = TextUtils.isEmpty(tableModel.getMax().getPaMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getPaMax(), 1);
            String pbMax = TextUtils.isEmpty(tableModel.getMax().getPbMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getPbMax(), 1);
            String pcMax = TextUtils.isEmpty(tableModel.getMax().getPcMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getPcMax(), 1);
            String pMax = TextUtils.isEmpty(tableModel.getMax().getpMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getpMax(), 1);

            // The load table has four rows of five columns: the header, the averages, the maxima
            // and the time of each maximum.
            data.add(new String[]{"", "A相", "B相", "C相", "总负荷"});
            data.add(new String[]{"平均值", paAvg, pbAvg, pcAvg, pAvg});
            data.add(new String[]{"最大值", paMax, pbMax, pcMax, pMax});
            // The times are formatted by formatTime using the current cycle. Under DAY, hour 14
            // and minute 30 give "14:30". Under MONTH or YEAR the month and day come first, and a
            // value that cannot be parsed gives "".
            data.add(new String[]{"最大值时间", formatTime(tableModel.getMax().getPaMaxTime()), formatTime(tableModel.getMax().getPbMaxTime()),
                    formatTime(tableModel.getMax().getPcMaxTime()), formatTime(tableModel.getMax().getpMaxTime())});
        } else if (TextUtils.equals(attributeView.getText().toString(), "电流")) {
            // The current branch has the same shape as the load one, with the neutral-line current
            // iz in the last column.
            String iaAvg = TextUtils.isEmpty(tableModel.getAvg().getIaAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getIaAvg(), 1);
            String ibAvg = TextUtils.isEmpty(tableModel.getAvg().getIbAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getIbAvg(), 1);
            String icAvg = TextUtils.isEmpty(tableModel.getAvg().getIcAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getIcAvg(), 1);
            String izAvg = TextUtils.isEmpty(tableModel.getAvg().getIzAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getIzAvg(), 1);
            String iaMax = TextUtils.isEmpty(tableModel.getMax().getIaMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getIaMax(), 1);
            String ibMax = TextUtils.isEmpty(tableModel.getMax().getIbMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getIbMax(), 1);
            String icMax = TextUtils.isEmpty(tableModel.getMax().getIcMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getIcMax(), 1);
            String izMax = TextUtils.isEmpty(tableModel.getMax().getIzMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getIzMax(), 1);

            data.add(new String[]{"", "A相", "B相", "C相", "零线电流"});
            data.add(new String[]{"平均值", iaAvg, ibAvg, icAvg, izAvg});
            data.add(new String[]{"最大值", iaMax, ibMax, icMax, izMax});
            data.add(new String[]{"最大值时间", formatTime(tableModel.getMax().getIaMaxTime()), formatTime(tableModel.getMax().getIbMaxTime()),
                    formatTime(tableModel.getMax().getIcMaxTime()), formatTime(tableModel.getMax().getIzMaxTime())});
        } else if (TextUtils.equals(attributeView.getText().toString(), "电压")) {
            // The voltage branch has seven columns: the three phase voltages and then the three
            // line-to-line voltages, so every row in it has seven entries.
            String uaAvg = TextUtils.isEmpty(tableModel.getAvg().getUaAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getUaAvg(), 1);
            String ubAvg = TextUtils.isEmpty(tableModel.getAvg().getUbAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getUbAvg(), 1);
            String ucAvg = TextUtils.isEmpty(tableModel.getAvg().getUcAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getUcAvg(), 1);
            String uabAvg = TextUtils.isEmpty(tableModel.getAvg().getUabAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getUabAvg(), 1);
            String ubcAvg = TextUtils.isEmpty(tableModel.getAvg().getUbcAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getUbcAvg(), 1);
            String ucaAvg = TextUtils.isEmpty(tableModel.getAvg().getUcaAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getUcaAvg(), 1);
            String uaMax = TextUtils.isEmpty(tableModel.getMax().getUaMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getUaMax(), 1);
            String ubMax = TextUtils.isEmpty(tableModel.getMax().getUbMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getUbMax(), 1);
            String ucMax = TextUtils.isEmpty(tableModel.getMax().getUcMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getUcMax(), 1);
            String uabMax = TextUtils.isEmpty(tableModel.getMax().getUabMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getUabMax(), 1);
            String ubcMax = TextUtils.isEmpty(tableModel.getMax().getUbcMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getUbcMax(), 1);
            String ucaMax = TextUtils.isEmpty(tableModel.getMax().getUcaMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getUcaMax(), 1);

            data.add(new String[]{"", "A相", "B相", "C相", "Uab线", "Ubc线", "Uca线"});
            data.add(new String[]{"平均值", uaAvg, ubAvg, ucAvg, uabAvg, ubcAvg, ucaAvg});
            data.add(new String[]{"最大值", uaMax, ubMax, ucMax, uabMax, ubcMax, ucaMax});
            data.add(new String[]{"最大值时间", formatTime(tableModel.getMax().getUaMaxTime()), formatTime(tableModel.getMax().getUbMaxTime()),
                    formatTime(tableModel.getMax().getUcMaxTime()), formatTime(tableModel.getMax().getUabMaxTime()), formatTime(tableModel.getMax().getUbcMaxTime()),
                    formatTime(tableModel.getMax().getUcaMaxTime())});
        } else if (TextUtils.equals(attributeView.getText().toString(), "无功功率")) {
            // The reactive power branch mirrors the load one, with codes qa, qb, qc and the total
            // q.
            String qaAvg = TextUtils.isEmpty(tableModel.getAvg().getQaAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getQaAvg(), 1);
            String qbAvg = TextUtils.isEmpty(tableModel.getAvg().getQbAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getQbAvg(), 1);
            String qcAvg = TextUtils.isEmpty(tableModel.getAvg().getQcAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getQcAvg(), 1);
            String qAvg = TextUtils.isEmpty(tableModel.getAvg().getqAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getqAvg(), 1);
            String qaMax = TextUtils.isEmpty(tableModel.getMax().getQaMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getQaMax(), 1);
            String qbMax = TextUtils.isEmpty(tableModel.getMax().getQbMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getQbMax(), 1);
            String qcMax = TextUtils.isEmpty(tableModel.getMax().getQcMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getQcMax(), 1);
            String qMax = TextUtils.isEmpty(tableModel.getMax().getqMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getqMax(), 1);

            data.add(new String[]{"", "A相", "B相", "C相", "总无功功率"});
            data.add(new String[]{"平均值", qaAvg, qbAvg, qcAvg, qAvg});
            data.add(new String[]{"最大值", qaMax, qbMax, qcMax, qMax});
            data.add(new String[]{"最大值时间", formatTime(tableModel.getMax().getQaMaxTime()), formatTime(tableModel.getMax().getQbMaxTime()),
                    formatTime(tableModel.getMax().getQcMaxTime()), formatTime(tableModel.getMax().getqMaxTime())});
        } else if (TextUtils.equals(attributeView.getText().toString(), "功率因数")) {
            // The power factor values use the same formatting argument as the other groups.
            String pfaAvg = TextUtils.isEmpty(tableModel.getAvg().getPfaAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getPfaAvg(), 1);
            String pfbAvg = TextUtils.isEmpty(tableModel.getAvg().getPfbAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getPfbAvg(), 1);
            String pfcAvg = TextUtils.isEmpty(tableModel.getAvg().getPfcAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getPfcAvg(), 1);
            String pfAvg = TextUtils.isEmpty(tableModel.getAvg().getPfAvg()) ? "" : NumberUtils.formatNumber(tableModel.getAvg().getPfAvg(), 1);
            String pfaMax = TextUtils.isEmpty(tableModel.getMax().getPfaMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getPfaMax(), 1);
            String pfbMax = TextUtils.isEmpty(tableModel.getMax().getPfbMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getPfbMax(), 1);
            String pfcMax = TextUtils.isEmpty(tableModel.getMax().getPfcMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getPfcMax(), 1);
            String pfMax = TextUtils.isEmpty(tableModel.getMax().getPfMax()) ? "" : NumberUtils.formatNumber(tableModel.getMax().getPfMax(), 1);

            data.add(new String[]{"", "A相", "B相", "C相", "总功率因数"});
            data.add(new String[]{"平均值", pfaAvg, pfbAvg, pfcAvg, pfAvg});
            data.add(new String[]{"最大值", pfaMax, pfbMax, pfcMax, pfMax});
            data.add(new String[]{"最大值时间", formatTime(tableModel.getMax().getPfaMaxTime()), formatTime(tableModel.getMax().getPfbMaxTime()),
                    formatTime(tableModel.getMax().getPfcMaxTime()), formatTime(tableModel.getMax().getPfMaxTime())});
        }

        // The adapter closes over the final data list. The column count is read from row 0, so
        // every row has to be as long as the header.
        tableView.setAdapter(new TableAdapter() {
            @Override
            public int getRowCount() {
                return data.size();
            }

            @Override
            public int getColumnCount() {
                return data.size() > 0 ? data.get(0).length : 0;
            }

            @Override
            public String[] getRow(int row) {
                return data.get(row);
            }
        });
        // The model is kept so that a later change of group can redraw the table from it.
        tableView.setTag(tableModel);
    }

    /**
     * 显示图表
     */
    private void showChart(List<ElectricalChartModel> chartModels) {
        // 图表数据
        StringBuffer seriesNameBuffer = new StringBuffer("[");
        // Three buffers build JavaScript array literals that become the arguments of createChart:
        // the series names, the x-axis labels, and an array holding one value array per series.
        // Each buffer opens with "[" here and is closed after the loops.
        StringBuffer pointBuffer = new StringBuffer("[");
        StringBuffer valueBuffer = new StringBuffer("[");
        // This stays at 1 when chartModels is null, and in that case all three arrays are sent as
        // "[]".
        int pointSplit = 1;
        if (chartModels != null) {
            // Each point adds one entry to every list, so index i in any list refers to the same
            // time as time.get(i).
            List<String> time = new ArrayList<>(); // 时间
            List<String> ia = new ArrayList<>(); // A相 电流
            List<String> ib = new ArrayList<>(); // B相 电流
            List<String> ic = new ArrayList<>(); // C相 电流
            List<String> iz = new ArrayList<>(); // 零线电流
            List<String> pa = new ArrayList<>(); // A相 负荷
            List<String> pb = new ArrayList<>(); // B相 负荷
            List<String> pc = new ArrayList<>(); // C相 负荷
            List<String> p = new ArrayList<>(); // 总负荷
            List<String> pfa = new ArrayList<>(); // A相 功率因数
            List<String> pfb = new ArrayList<>(); // B相 功率因数
            List<String> pfc = new ArrayList<>(); // C相 功率因数
            List<String> pf = new ArrayList<>(); // 总功率因数
            List<String> qa = new ArrayList<>(); // A相 无功功率
            List<String> qb = new ArrayList<>(); // B相 无功功率
            List<String> qc = new ArrayList<>(); // C相 无功功率
            List<String> q = new ArrayList<>(); // 总无功功率
            List<String> ua = new ArrayList<>(); // A相 电压
            List<String> ub = new ArrayList<>(); // B相 电压
            List<String> uc = new ArrayList<>(); // C相 电压
            List<String> uab = new ArrayList<>(); // UAB相 电压
            List<String> ubc = new ArrayList<>(); // UBC相 电压
            List<String> uca = new ArrayList<>(); // UCA相 电压
            for (ElectricalChartModel chartModel : chartModels) {
                time.add(chartModel.getGetTime());
                ia.add(chartModel.getIa());
                ib.add(chartModel.getIb());
                ic.add(chartModel.getIc());
                iz.add(chartModel.getIz());
                pa.add(chartModel.getPa());
                pb.add(chartModel.getPb());
                pc.add(chartModel.getPc());
                p.add(chartModel.getP());
                pfa.add(chartModel.getPfa());
                pfb.add(chartModel.getPfb());
                pfc.add(chartModel.getPfc());
                pf.add(chartModel.getPf());
                qa.add(chartModel.getQa());
                qb.add(chartModel.getQb());
                qc.add(chartModel.getQc());
                q.add(chartModel.getQ());
                ua.add(chartModel.getUa());
                ub.add(chartModel.getUb());
                uc.add(chartModel.getUc());
                uab.add(chartModel.getUab());
                ubc.add(chartModel.getUbc());
                uca.add(chartModel.getUca());
            }

            // 渲染时间轴
            for (String s : time) {
                // Labels are wrapped in single quotes and a comma follows each one, including the
                // last. A JavaScript array literal accepts one trailing comma.
                pointBuffer.append("'").append(formatAxisLabel(s)).append("'").append(",");
            }

            // X轴标签间隔，大约显示6个标签
            pointSplit = time.size() >= 6 ? time.size() / 6 : 1;

            // 渲染选中的系列
            if (TextUtils.equals(attributeView.getText().toString(), "负荷")) {
                // Each selected attribute's code picks its list, so the value arrays follow the
                // order of selectedAttributes. Codes from other groups match nothing in this
                // branch.
                List<List<String>> series = new ArrayList<List<String>>();
                for (AttributeModel attributeModel : selectedAttributes) {
                    if (TextUtils.equals(attributeModel.getCode(), "pa")) {
                        series.add(pa);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "pb")) {
                        series.add(pb);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "pc")) {
                        series.add(pc);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "p")) {
                        series.add(p);
                    }
                    // Names are quoted the same way as the axis labels.
                    seriesNameBuffer.append("'").append(attributeModel.getText()).append("'").append(",");
                }

                // 渲染数据
                for (List<String> list : series) {
                    // Each series becomes one nested array. For example, the values "1.5", "" and
                    // null become "[1.5,,null,],".
                    valueBuffer.append("[");
                    for (String v : list) {
                        valueBuffer.append(toChartValue(v)).append(",");
                    }
                    valueBuffer.append("]").append(",");
                }
            } else if (TextUtils.equals(attributeView.getText().toString(), "电流")) {
                // The current branch matches codes ia, ib, ic and iz against the same lists.
                List<List<String>> series = new ArrayList<List<String>>();
                for (AttributeModel attributeModel : selectedAttributes) {
                    if (TextUtils.equals(attributeModel.getCode(), "ia")) {
                        series.add(ia);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "ib")) {
                        series.add(ib);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "ic")) {
                        series.add(ic);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "iz")) {
                        series.add(iz);
                    }
                    seriesNameBuffer.append("'").append(attributeModel.getText()).append("'").append(",");
                }

                // 渲染数据
                for (List<String> list : series) {
                    valueBuffer.append("[");
                    for (String v : list) {
                        valueBuffer.append(toChartValue(v)).append(",");
                    }
                    valueBuffer.append("]").append(",");
                }
            } else if (TextUtils.equals(attributeView.getText().toString(), "电压")) {
                // The voltage branch can add up to six series, for the codes ua, ub, uc, uab, ubc
                // and uca.
                List<List<String>> series = new ArrayList<List<String>>();
                for (AttributeModel attributeModel : selectedAttributes) {
                    if (TextUtils.equals(attributeModel.getCode(), "ua")) {
                        series.add(ua);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "ub")) {
                        series.add(ub);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "uc")) {
                        series.add(uc);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "uab")) {
                        series.add(uab);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "ubc")) {
                        series.add(ubc);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "uca")) {
                        series.add(uca);
                    }
                    seriesNameBuffer.append("'").append(attributeModel.getText()).append("'").append(",");
                }

                // 渲染数据
                for (List<String> list : series) {
                    valueBuffer.append("[");
                    for (String v : list) {
                        valueBuffer.append(toChartValue(v)).append(",");
                    }
                    valueBuffer.append("]").append(",");
                }
            } else if (TextUtils.equals(attributeView.getText().toString(), "无功功率")) {
                // The reactive power branch matches codes qa, qb, qc and q.
                List<List<String>> series = new ArrayList<List<String>>();
                for (AttributeModel attributeModel : selectedAttributes) {
                    if (TextUtils.equals(attributeModel.getCode(), "qa")) {
                        series.add(qa);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "qb")) {
                        series.add(qb);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "qc")) {
                        series.add(qc);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "q")) {
                        series.add(q);
                    }
                    seriesNameBuffer.append("'").append(attributeModel.getText()).append("'").append(",");
                }

                // 渲染数据
                for (List<String> list : series) {
                    valueBuffer.append("[");
                    for (String v : list) {
                        valueBuffer.append(toChartValue(v)).append(",");
                    }
                    valueBuffer.append("]").append(",");
                }
            } else if (TextUtils.equals(attributeView.getText().toString(), "功率因数")) {
                // The power factor branch matches codes pfa, pfb, pfc and pf.
                List<List<String>> series = new ArrayList<List<String>>();
                for (AttributeModel attributeModel : selectedAttributes) {
                    if (TextUtils.equals(attributeModel.getCode(), "pfa")) {
                        series.add(pfa);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "pfb")) {
                        series.add(pfb);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "pfc")) {
                        series.add(pfc);
                    }
                    if (TextUtils.equals(attributeModel.getCode(), "pf")) {
                        series.add(pf);
                    }
                    seriesNameBuffer.append("'").append(attributeModel.getText()).append("'").append(",");
                }

                // 渲染数据
                for (List<String> list : series) {
                    valueBuffer.append("[");
                    for (String v : list) {
                        valueBuffer.append(toChartValue(v)).append(",");
                    }
                    valueBuffer.append("]").append(",");
                }
            }
        }

        pointBuffer.append("]");
        valueBuffer.append("]");
        seriesNameBuffer.append("]");
        // All four arguments are inlined into one script call. One selected series with two points
        // yields createChart(['总负荷',],['00:00','00:15',],[[1.5,2.0,],],1).
        webView.loadUrl("javascript:createChart(" + seriesNameBuffer + "," + pointBuffer + "," + valueBuffer + "," + pointSplit + ");");
        // The list is stored even when null. The attribute dialog passes it back here, and a null
        // list redraws an empty chart.
        webView.setTag(chartModels);
    }

    /**
     * 将数据点转换为脚本中的数值
     */
    private static String toChartValue(String v) {
        // A missing value becomes the script literal null.
        if (v == null) {
            return "null";
        }
        String s = v.trim();
        // A blank value becomes "", which leaves the slot between two commas empty.
        if (s.isEmpty()) {
            return "";
        }
        try {
            // The value is reparsed and written out from the double, so "12" becomes "12.0" and "
            // 3.50 " becomes "3.5". Text that is not a number becomes null, so only numbers or
            // null reach the script.
            return String.valueOf(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return "null";
        }
    }

    /**
     * 返回时间
     * t => yyyyMMddHHmmss
     */
    private String formatTime(String t) {
        try {
            // The input must be in the 14-digit form given by the pattern. Any failure, including
            // a null input, is caught by the broad catch and yields "".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            Date time = sdf.parse(t);
            // The cycle field is read at render time, not when the request was made.
            switch (cycle) {
                case DAY:
                    return new SimpleDateFormat("HH:mm", Locale.CHINA).format(time);
                case MONTH:
                case YEAR:
                    return new SimpleDateFormat("MM/dd HH:mm", Locale.CHINA).format(time);
            }
        } catch (Exception e) {
        }
        // This is reached after a parse failure, or when the cycle is not one of the three listed.
        return "";
    }

    /**
     * 转换点
     * 根据周期转换点
     */
    private String formatAxisLabel(String str) {
        try {
            // Each cycle expects its own input pattern: DAY takes 14 digits and gives "HH:mm",
            // MONTH takes yyyyMMdd and gives "MM-dd", and YEAR takes yyyyMM and gives "MM".
            // DateFormat.parse(String) stops once the pattern is matched, so extra trailing digits
            // are ignored.
            switch (cycle) {
                case DAY:
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                    Date date = sdf.parse(str);
                    return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
                case MONTH:
                    date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(str);
                    return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
                case YEAR:
                    date = new SimpleDateFormat("yyyyMM", Locale.CHINA).parse(str);
                    return new SimpleDateFormat("MM", Locale.CHINA).format(date);
            }
        } catch (ParseException e) {
        }
        // null is returned when a ParseException occurs or the cycle is not one of the three
        // listed.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_name_layout:
                showMonitorDialog();
                break;
            case R.id.attribute_layout:
                showAttributeDialog();
                break;
            case R.id.date_layout:
                showDatePicker();
                break;
        }
    }

    /**
     * 选择设备名称对话框
     */
    public void showMonitorDialog() {
        // show() comes before setContentView because AlertDialog installs its own layout when it
        // is created. Setting the window content afterwards replaces that layout with the
        // bottom-sheet template.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.Dialog_Normal).create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_template_bottom);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_Bottom);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The tree mirrors monitorModels, and the monitor now shown is pre-checked.
        final SelectItem rootItem = SelectItem.createRoot();
        buildMonitorTree(rootItem, monitorModels);
        final SelectDialog selectDialog = new SelectDialog(this, rootItem);
        // Several items can be checked, but confirm acts only on the first selected item.
        selectDialog.setMultiSelect(true);
        selectDialog.setShowCheckbox(true);
        selectDialog.setStyle(R.style.SelectDialogStyle);
        ((ViewGroup) window.findViewById(R.id.content_layout)).addView(selectDialog.getView());
        window.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SelectItem> selectedItems = selectDialog.getSelectedItems();
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    SelectItem selectedItem = selectedItems.get(0);
                    // The current monitor comes from the tag set when monitors loaded or on the
                    // last change.
                    final MonitorModel oldMonitor = (MonitorModel) deviceNameView.getTag();
                    final MonitorModel newMonitor = (MonitorModel) selectedItem.getData();
                    String newDeviceName = newMonitor != null ? newMonitor.getText() : "";
                    String date = dateView.getText().toString();

                    // Monitors are compared by id, so another monitor with the same text reloads
                    // too.
                    if (oldMonitor == null || newMonitor.getId() != oldMonitor.getId()) {
                        deviceNameView.setText(newDeviceName);
                        deviceNameView.setTag(newMonitor);
                        // Both the table and the chart reload for the new id with the current date
                        // text and cycle. Picking the same id changes nothing.
                        loadTable(String.valueOf(newMonitor.getId()), date, cycle);
                        loadChart(String.valueOf(newMonitor.getId()), date, cycle);
                    }
                }

                // The dialog closes whether or not anything was selected.
                dialog.dismiss();
            }
        });
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 构建监测点树
     */
    private void buildMonitorTree(SelectItem parent, List<MonitorModel> list) {
        // Each model becomes an expandable item that carries the model as its data, which the
        // confirm handler reads back. Children are built recursively before the item is attached
        // to its parent.
        for (MonitorModel model : list) {
            SelectItem item = new SelectItem(model.getText()).setItemView(new ExpandableItemView(this));
            item.setData(model);

            // The current monitor is read from deviceNameView's tag and compared by id, so the
            // matching node opens checked at whatever depth it sits.
            MonitorModel oldMonitor = (MonitorModel) deviceNameView.getTag();
            if (model.getId() == oldMonitor.getId()) {
                item.setChecked(true);
            }

            if (model.hasChildren()) {
                buildMonitorTree(item, model.getChildren());
            }
            parent.addChildren(item);
        }
    }

    /**
     * 显示属性树形对话框
     */
    public void showAttributeDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.Dialog_Normal).create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_template_bottom);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_Bottom);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The dialog has two levels: group rows using CheckableItemView and leaf rows using
        // CheckBoxItemView. A leaf starts checked when its code is in selectedAttributes.
        final SelectItem rootItem = SelectItem.createRoot();

        for (AttributeModel model : attributeTree) {
            SelectItem modelItem = new SelectItem(model.getText()).setItemView(new CheckableItemView(this));
            modelItem.setData(model);
            for (AttributeModel child : model.getChild()) {
                SelectItem childItem = new SelectItem(child.getText()).setItemView(new CheckBoxItemView(this));
                childItem.setData(child);
                // Matching is by code, so a leaf is checked if any selected attribute shares its
                // code.
                for (AttributeModel selectedAttribute : selectedAttributes) {
                    if (TextUtils.equals(child.getCode(), selectedAttribute.getCode())) {
                        childItem.setChecked(true);
                    }
                }
                modelItem.addChildren(childItem);
            }
            rootItem.addChildren(modelItem);
        }

        final SelectDialog selectDialog = new SelectDialog(this, rootItem);
        selectDialog.setMultiSelect(true);
        selectDialog.setShowCheckbox(true);
        ((ViewGroup) window.findViewById(R.id.content_layout)).addView(selectDialog.getView());
        window.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SelectItem> selectedItems = selectDialog.getSelectedItems();
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    // The old selection is cleared only when something was picked. Confirming with
                    // nothing selected keeps the previous attributes.
                    selectedAttributes.clear();
                    for (SelectItem item : selectedItems) {
                        // Each selected item is taken as a leaf whose parent holds a group
                        // AttributeModel, and both data casts rely on that.
                        SelectItem parentItem = item.getParent();
                        AttributeModel parent = (AttributeModel) parentItem.getData();
                        AttributeModel child = (AttributeModel) item.getData();
                        // The unit label comes from the group: the empty unit of power factor
                        // gives just "功率因数", while the current group gives "电流(A)".
                        if (TextUtils.isEmpty(parent.getUnit())) {
                            unitView.setText(parent.getText());
                        } else {
                            unitView.setText(parent.getText() + "(" + parent.getUnit() + ")");
                        }
                        // This is overwritten for each item, so the group of the last selected
                        // item decides which branch showTable and showChart take.
                        attributeView.setText(parent.getText());
                        selectedAttributes.add(child);
                    }

                    // 重新渲染表格以及图表
                    ElectricalTableModel tableModel = (ElectricalTableModel) tableView.getTag();
                    // Both views redraw from the cached tags with the new group and series. With
                    // no table yet (or a failed one) there is none to redraw; one still on its way
                    // is drawn for the new group when it comes.
                    if (tableModel != null) {
                        showTable(tableModel);
                    }
                    // The list may be null if no chart has been drawn yet, and showChart then
                    // sends empty arrays.
                    List<ElectricalChartModel> chartModels = (List<ElectricalChartModel>) webView.getTag();
                    showChart(chartModels);
                }
                dialog.dismiss();
            }
        });
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 日期选择
     */
    private void showDatePicker() {
        // The pattern and picker mode match the current cycle so the date text can be parsed back.
        // The DAY branch keeps the defaults.
        StringBuffer dateFormat = new StringBuffer("yyyy-MM-dd");
        DateMode mode = DateMode.YEAR_MONTH_DAY;
        if (cycle == Cycle.DAY) {

        } else if (cycle == Cycle.MONTH) {
            dateFormat.delete(0, dateFormat.length());
            dateFormat.append("yyyy-MM");
            mode = DateMode.YEAR_MONTH;
        } else if (cycle == Cycle.YEAR) {
            dateFormat.delete(0, dateFormat.length());
            dateFormat.append("yyyy");
            mode = DateMode.YEAR;
        }

        String date = dateView.getText().toString();
        // The current text is parsed with the pattern for its cycle and passed to the picker as
        // its initial date.
        Date defaultDate = DateUtils.parseDate(date, dateFormat.toString());
        final DatePickerFragment datePicker = DatePickerFragment.newInstance(mode, defaultDate);
        datePicker.show(getSupportFragmentManager(), "datePickerDialog");
        datePicker.setOnDateSetListener(new DatePickerFragment.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day, int hour, int minute) {
                // The Calendar starts from the current time, and only the year, month and day are
                // replaced. The hour and minute from the callback are not used.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                StringBuffer date = new StringBuffer();
                // The picker's mode, not the previous cycle, sets the new cycle and the pattern of
                // the date text. For example, YEAR mode stores Cycle.YEAR and a four-digit year
                // string.
                if (datePicker.getMode() == DateMode.YEAR_MONTH_DAY) {
                    cycle = Cycle.DAY;
                    date.append(DateUtils.formatDate(c.getTime(), "yyyy-MM-dd"));
                } else if (datePicker.getMode() == DateMode.YEAR_MONTH) {
                    cycle = Cycle.MONTH;
                    date.append(DateUtils.formatDate(c.getTime(), "yyyy-MM"));
                } else if (datePicker.getMode() == DateMode.YEAR) {
                    cycle = Cycle.YEAR;
                    date.append(DateUtils.formatDate(c.getTime(), "yyyy"));
                }
                // The date text is updated before the requests, so later dialogs and reloads read
                // the new value.
                dateView.setText(date.toString());

                MonitorModel monitor = (MonitorModel) deviceNameView.getTag();
                // Without a monitor tag the id sent is "". The cycle field is already updated, so
                // the responses are formatted for the new cycle.
                loadTable(String.valueOf(monitor != null ? monitor.getId() : ""), date.toString(), cycle);
                loadChart(String.valueOf(monitor != null ? monitor.getId() : ""), date.toString(), cycle);
            }
        });
    }
}
