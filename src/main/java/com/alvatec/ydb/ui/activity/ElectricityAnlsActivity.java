/*
 * Shows electricity usage or cost for one monitoring point as a table and a chart drawn in a
 * WebView, for a chosen day, month or year. On start it loads the electric monitor tree, picks the
 * first point, the usage attribute and today, and sends a table request and a chart request; later
 * picks of point or date send both requests again. Current choices live partly in fields
 * (electricityType, cycle, monitors) and partly as view tags: the monitor and attribute text views
 * hold their models, and the table and chart views hold the last data drawn, so a change of
 * attribute redraws without a new request. Chart data is written as JavaScript array literals and
 * passed to a bundled HTML page's createChart function once that page has loaded.
 */
package com.alvatec.ydb.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.ElectricityApi;
import com.alvatec.ydb.api.MonitorTreeApi;
import com.alvatec.ydb.model.AttributeModel;
import com.alvatec.ydb.model.Cycle;
import com.alvatec.ydb.model.ElectricityChartModel;
import com.alvatec.ydb.model.ElectricityTableModel;
import com.alvatec.ydb.model.ElectricityType;
import com.alvatec.ydb.model.MonitorModel;
import com.alvatec.ydb.model.MonitorType;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.actionbar.ActionBarItem;
import com.alvatec.ydb.ui.actionbar.SimpleActionBarItem;
import com.alvatec.ydb.ui.date.DatePickerFragment;
import com.alvatec.ydb.ui.select.tree.SelectItem;
import com.alvatec.ydb.ui.select.tree.SelectDialog;
import com.alvatec.ydb.ui.select.item.ExpandableItemView;
import com.alvatec.ydb.ui.select.item.PlainItemView;
import com.alvatec.ydb.ui.table.TableAdapter;
import com.alvatec.ydb.ui.table.TableView;
import com.alvatec.ydb.ui.widget.EmptyView;
import com.alvatec.ydb.util.DateUtils;
import com.alvatec.ydb.util.NumberUtils;
import com.alvatec.ydb.volley.ParentType;
import com.alvatec.ydb.volley.ResponseList;
import com.alvatec.ydb.volley.ResponseObject;
import com.alvatec.ydb.volley.VolleyCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Clicks on the three selector rows all reach onClick through the View.OnClickListener this class
 * implements.
 */
public class ElectricityAnlsActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.electricity_anls_actionbar)
    private ActionBar actionBar;
    @ViewInject(R.id.electricity_anls_table_view)
    private TableView tableView;
    @ViewInject(R.id.electricity_anls_chart_view)
    private WebView chartWebView;
    @ViewInject(R.id.electricity_anls_empty_view)
    private EmptyView emptyView;
    @ViewInject(R.id.electricity_anls_monitor_view)
    private TextView monitorView;
    @ViewInject(R.id.electricity_anls_attribute_view)
    private TextView attributeView;
    @ViewInject(R.id.electricity_anls_unit_view)
    private TextView unitView;
    @ViewInject(R.id.electricity_anls_date_view)
    private TextView dateView;

    /**
     * Holds the top level of the monitor tree as loaded, with children nested in each model. It is
     * filled in onMonitorsLoaded and read by the monitor dialog; if it stays empty, that dialog
     * lists nothing.
     */
    private List<MonitorModel> monitors = new ArrayList<MonitorModel>();
    /**
     * Chooses which figures the table and charts show, usage (TPE) or cost (PRICE); only the
     * attribute dialog changes it, by matching the attribute codes below.
     */
    private ElectricityType electricityType = ElectricityType.TPE;
    /**
     * Period of the data: DAY draws a pie chart, MONTH and YEAR draw bar charts. Only the date
     * picker changes it, following the mode the picker reports.
     */
    private Cycle cycle = Cycle.DAY;
    /**
     * The two fixed attribute choices. Their codes, tpe and price, are what the attribute dialog
     * matches to set electricityType, so a new entry needs a matching branch there; the first
     * entry is the one preselected after monitors load.
     */
    private List<AttributeModel> attributes = new ArrayList<AttributeModel>() {{
        add(new AttributeModel("电量", "tpe", "kW·h", null));
        add(new AttributeModel("电费", "price", "元", null));
    }};

    @Override
    public int getLayoutId() {
        return R.layout.activity_electricity_anls;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void init(Bundle saveInstance) {
        // The action bar's first child gets the background color; getColor(int) is deprecated,
        // hence the suppression on this method.
        actionBar.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.b_4));
        actionBar.setActionbarTitle(R.string.actionbar_title_electricity_anls);
        actionBar.getActionbarTitle().setTextColor(getResources().getColor(R.color.f_1));
        // 设置返回按钮
        actionBar.setHomeAction(new SimpleActionBarItem(ActionBarItem.ItemType.Image, R.drawable.actionbar_home_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElectricityAnlsActivity.this.finish();
            }
        }));
        // Links the empty view to the content container; onMonitorsLoaded later either hides the
        // empty view or shows a message in it.
        emptyView.setCompanionView(findViewById(R.id.electricity_anls_content_view));

        findViewById(R.id.electricity_anls_select_monitor).setOnClickListener(this);
        findViewById(R.id.electricity_anls_select_attribute).setOnClickListener(this);
        findViewById(R.id.electricity_anls_select_date).setOnClickListener(this);

        // Only the electric monitor tree is requested here; no table or chart is loaded until it
        // answers.
        loadMonitors(MonitorType.ELECTRIC);
    }

    private void loadMonitors(MonitorType monitorType) {
        MonitorTreeApi.getInstance().loadMonitorTree(monitorType, new VolleyCallBack<List<MonitorModel>>() {
            @Override
            public void onSuccess(List<MonitorModel> result, String status, String raw) {
                onMonitorsLoaded(result, status, raw);
            }

            // Copies every top-level monitor into the field and selects the first one, the first
            // attribute and today, then loads table and chart for that choice. A null or empty
            // answer leaves every tag unset, so the attribute dialog returns at once and the
            // monitor dialog has no items.
            public void onMonitorsLoaded(List<MonitorModel> result, String status, String raw) {
                if (result != null && !result.isEmpty()) {
                    for (MonitorModel monitor : result) {
                        monitors.add(monitor);
                    }
                    // The first top-level node is chosen even when it has children.
                    MonitorModel monitor = monitors.get(0);
                    monitorView.setText(monitor.getText());
                    // This tag is the record of the current monitor; the dialogs and the date
                    // picker read it instead of a field.
                    monitorView.setTag(monitor);

                    attributeView.setText(attributes.get(0).getText());
                    // Setting this tag is what lets showAttributeDialog open.
                    attributeView.setTag(attributes.get(0));

                    // For the first attribute the unit label reads 电量(kW·h).
                    unitView.setText(attributes.get(0).getText() + "(" + attributes.get(0).getUnit() + ")");

                    // showDatePicker later parses this text with the pattern of the current cycle,
                    // yyyy-MM-dd for the starting DAY cycle.
                    String date = DateUtils.getToday();
                    dateView.setText(date);

                    // Table and chart are separate requests; either may answer first, and each
                    // draws only its own view.
                    loadTable(String.valueOf(monitor.getId()), date, electricityType, cycle);
                    loadChart(String.valueOf(monitor.getId()), date, electricityType, cycle);

                    emptyView.hideEmptyView();
                } else {
                    // With no monitors the content stays covered by this message.
                    emptyView.showMessage("暂无监测点");
                }
            }
        });
    }

    /**
     * Requests the period totals for the table; the answer goes to showTable, which reads the
     * current electricityType field to choose usage or cost rows.
     */
    private void loadTable(String monitorId, String date, ElectricityType type, Cycle cycle) {
        ElectricityApi.getInstance().getTable(monitorId, date, cycle, new VolleyCallBack<ElectricityTableModel>() {
            @Override
            public void onSuccess(ElectricityTableModel result, String status, String raw) {
                onTableLoaded(result, status, raw);
            }

            public void onTableLoaded(ElectricityTableModel result, String status, String raw) {
                showTable(result);
            }
        });
    }

    /**
     * cycle is final so the callback parses by the cycle the request was sent with, even if the
     * field changes before the answer arrives.
     */
    private void loadChart(String monitorId, final String date, ElectricityType type, final Cycle cycle) {
        ElectricityApi.getInstance().getChart(monitorId, date, cycle, new VolleyCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String status, String raw) {
                // The response shape depends on the cycle. DAY returns a single object drawn as a
                // pie chart; MONTH and YEAR return a list drawn as bar charts. So raw is parsed
                // here with a type built by ParentType rather than using result.
                if (cycle == Cycle.DAY) {
                    ParentType parent = new ParentType(ResponseObject.class, ElectricityChartModel.class);
                    ResponseObject<ElectricityChartModel> response = new Gson().fromJson(raw, parent.getType());
                    showPieChart(response.getData());
                } else if (cycle == Cycle.MONTH) {
                    ParentType parent = new ParentType(ResponseList.class, ElectricityChartModel.class);
                    ResponseList<ElectricityChartModel> response = new Gson().fromJson(raw, parent.getType());
                    // showBarChart ignores a null list, leaving the previous chart and its tag in
                    // place.
                    showBarChart(response.getData());
                } else if (cycle == Cycle.YEAR) {
                    ParentType parent = new ParentType(ResponseList.class , ElectricityChartModel.class);
                    ResponseList<ElectricityChartModel> response = new Gson().fromJson(raw, parent.getType());
                    showBarChart(response.getData());
                }
            }
        });
    }

    /**
     * Builds a three-row grid: a header of the four tariff periods plus total, the formatted
     * values, and their shares. Empty fields become empty cells rather than zeros. The model is
     * kept as the table's tag so a later attribute switch can rebuild the grid for the other type
     * without a request.
     */
    private void showTable(ElectricityTableModel result) {
        final List<String[]> rows = new ArrayList<>();
        // Both branches build rows of six cells; with neither type, rows stays empty and the
        // adapter reports zero rows and zero columns.
        if (electricityType == ElectricityType.TPE) {
            //<editor-fold desc="构造表格数据(电量)">
            String fTpe = TextUtils.isEmpty(result.getfTpe()) ? "" : NumberUtils.formatNumber(result.getfTpe(), 1);
            String pTpe = TextUtils.isEmpty(result.getpTpe()) ? "" : NumberUtils.formatNumber(result.getpTpe(), 1);
            String gTpe = TextUtils.isEmpty(result.getgTpe()) ? "" : NumberUtils.formatNumber(result.getgTpe(), 1);
            String jTpe = TextUtils.isEmpty(result.getjTpe()) ? "" : NumberUtils.formatNumber(result.getjTpe(), 1);
            String totalTpe = TextUtils.isEmpty(result.getTotalTpe()) ? "" : NumberUtils.formatNumber(result.getTotalTpe(), 1);
            String fTpeRatio = TextUtils.isEmpty(result.getfTpeRatio()) ? "" : NumberUtils.formatNumber(result.getfTpeRatio(), 1);
            String pTpeRatio = TextUtils.isEmpty(result.getpTpeRatio()) ? "" : NumberUtils.formatNumber(result.getpTpeRatio(), 1);
            String gTpeRatio = TextUtils.isEmpty(result.getgTpeRatio()) ? "" : NumberUtils.formatNumber(result.getgTpeRatio(), 1);
            String jTpeRatio = TextUtils.isEmpty(result.getjTpeRatio()) ? "" : NumberUtils.formatNumber(result.getjTpeRatio(), 1);

            // Column order is peak, flat, valley, sharp, total; the value and share rows follow
            // the same order.
            rows.add(new String[]{"", "峰", "平", "谷", "尖", "总"});
            rows.add(new String[]{"电量(kW·h)", fTpe, pTpe, gTpe, jTpe, totalTpe});
            // The share row leaves the total column blank but keeps six cells to line up with the
            // header.
            rows.add(new String[]{"占比(%)", fTpeRatio, pTpeRatio, gTpeRatio, jTpeRatio, ""});
            //</editor-fold>
        } else if (electricityType == ElectricityType.PRICE) {
            //<editor-fold desc="构造表格数据(电费)">
            String fPrice = TextUtils.isEmpty(result.getfPrice()) ? "" : NumberUtils.formatNumber(result.getfPrice(), 1);
            String pPrice = TextUtils.isEmpty(result.getpPrice()) ? "" : NumberUtils.formatNumber(result.getpPrice(), 1);
            String gPrice = TextUtils.isEmpty(result.getgPrice()) ? "" : NumberUtils.formatNumber(result.getgPrice(), 1);
            String jPrice = TextUtils.isEmpty(result.getjPrice()) ? "" : NumberUtils.formatNumber(result.getjPrice(), 1);
            String totalPrice = TextUtils.isEmpty(result.getTotalPrice()) ? "" : NumberUtils.formatNumber(result.getTotalPrice(), 1);
            String fPriceRatio = TextUtils.isEmpty(result.getfPriceRatio()) ? "" : NumberUtils.formatNumber(result.getfPriceRatio(), 1);
            String pPriceRatio = TextUtils.isEmpty(result.getpPriceRatio()) ? "" : NumberUtils.formatNumber(result.getpPriceRatio(), 1);
            String gPriceRatio = TextUtils.isEmpty(result.getgPriceRatio()) ? "" : NumberUtils.formatNumber(result.getgPriceRatio(), 1);
            String jPriceRatio = TextUtils.isEmpty(result.getjPriceRatio()) ? "" : NumberUtils.formatNumber(result.getjPriceRatio(), 1);

            rows.add(new String[]{"类型", "峰电费", "平电费", "谷电费", "尖电费", "总电费"});
            rows.add(new String[]{"电费(元)", fPrice, pPrice, gPrice, jPrice, totalPrice});
            rows.add(new String[]{"占比(%)", fPriceRatio, pPriceRatio, gPriceRatio, jPriceRatio, ""});
            //</editor-fold>
        }
        // A new adapter replaces the old one on every call, so switching type rebuilds the whole
        // grid.
        tableView.setAdapter(new TableAdapter() {
            @Override
            public int getRowCount() {
                return rows.size();
            }

            @Override
            public int getColumnCount() {
                // The column count comes from the header row; every row built above has the same
                // six cells.
                return rows.size() > 0 ? rows.get(0).length : 0;
            }

            @Override
            public String[] getRow(int row) {
                return rows.get(row);
            }
        });
        tableView.setTag(result);
    }

    /**
     * Writes the four period values into a JavaScript array of {y, name} objects for the pie page.
     * With peak 12.5 and the rest empty, data becomes [{y:12.5, name:'峰电量'},{y:null,
     * name:'谷电量'},{y:null, name:'平电量'},{y:null, name:'尖电量'}].
     */
    private void showPieChart(ElectricityChartModel result) {
        //<editor-fold desc="构造图表数据">
        StringBuffer data = new StringBuffer(); //图表数据
        data.append("[");
        // The switch reads the field at build time, which is why the attribute dialog calls this
        // again after changing the type.
        switch (electricityType) {
            case TPE:
                // The pie slices are ordered peak, valley, flat, sharp, unlike the table order
                // peak, flat, valley, sharp. The values are inserted unformatted.
                // An empty value becomes null, a slice the page leaves out.
                data.append("{y:" + (TextUtils.isEmpty(result.getfTpe()) ? "null" : result.getfTpe()) + ", name:'峰电量'},");
                data.append("{y:" + (TextUtils.isEmpty(result.getgTpe()) ? "null" : result.getgTpe()) + ", name:'谷电量'},");
                data.append("{y:" + (TextUtils.isEmpty(result.getpTpe()) ? "null" : result.getpTpe()) + ", name:'平电量'},");
                data.append("{y:" + (TextUtils.isEmpty(result.getjTpe()) ? "null" : result.getjTpe()) + ", name:'尖电量'}");
                break;
            case PRICE:
                data.append("{y:" + (TextUtils.isEmpty(result.getfPrice()) ? "null" : result.getfPrice()) + ", name:'峰电费'},");
                data.append("{y:" + (TextUtils.isEmpty(result.getgPrice()) ? "null" : result.getgPrice()) + ", name:'谷电费'},");
                data.append("{y:" + (TextUtils.isEmpty(result.getpPrice()) ? "null" : result.getpPrice()) + ", name:'平电费'},");
                data.append("{y:" + (TextUtils.isEmpty(result.getjPrice()) ? "null" : result.getjPrice()) + ", name:'尖电费'}");
                break;
        }
        data.append("]");
        //</editor-fold>
        chartWebView.getSettings().setJavaScriptEnabled(true);
        chartWebView.getSettings().setAllowFileAccess(true);
        // The client is set before the page load so createChart runs only once the page has
        // defined it; each call replaces the previous client, so only the latest data is injected.
        chartWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                chartWebView.loadUrl("javascript:createChart("+ data +");");
            }
        });
        // Reloading the page on every call redraws from scratch; onPageFinished then injects the
        // data.
        chartWebView.loadUrl("file:///android_asset/hchart/electricity_anls_pie_chart.html");
        // The tag keeps the model so the attribute dialog can redraw the pie without a request.
        chartWebView.setTag(result);
    }

    /**
     * Builds one label array and eight value arrays, usage and cost for four periods, from the
     * same list, and picks usage or cost when the page finishes loading. A null list draws nothing
     * and keeps the old tag.
     */
    private void showBarChart(List<ElectricityChartModel> results) {
        if (results != null) {
            // step is passed to createChart with the series; from six points on it is the size
            // divided by six with integer division: 31 points give 5, 12 give 2, 5 give 1.
            int step = 1;
            if (results.size() >= 6) {
                step = results.size() / 6;
            }
            //<editor-fold desc="构造图表数据">
            StringBuffer dateData = new StringBuffer("["); //日期图表数据
            StringBuffer fTpeData = new StringBuffer("["); //峰电量图表数据
            StringBuffer gTpeData = new StringBuffer("["); //谷电量图表数据
            StringBuffer pTpeData = new StringBuffer("["); //平电量图表数据
            StringBuffer jTpeData = new StringBuffer("["); //尖电量图表数据
            StringBuffer fPriceData = new StringBuffer("["); //峰电费图表数据
            StringBuffer gPriceData = new StringBuffer("["); //谷电费图表数据
            StringBuffer pPriceData = new StringBuffer("["); //平电费图表数据
            StringBuffer jPriceData = new StringBuffer("["); //尖电费图表数据
            // Each array gets a comma after every item, the last included, as in ['01','02',],
            // which JavaScript array literals accept; an empty value leaves nothing between two
            // commas.
            for (ElectricityChartModel modle : results) {
                // formatDate reads the cycle field and returns null for text it cannot parse,
                // which StringBuffer appends as the four letters null inside the quotes.
                String dateDataText = TextUtils.isEmpty(modle.getGetDate()) ? "" : formatDate(cycle, modle.getGetDate());
                dateData.append("'");
                dateData.append(dateDataText);
                dateData.append("'");
                dateData.append(",");
                String fTpeText = TextUtils.isEmpty(modle.getfTpe()) ? "" : NumberUtils.formatNumber(modle.getfTpe(), 1);
                String gTpeText = TextUtils.isEmpty(modle.getgTpe()) ? "" : NumberUtils.formatNumber(modle.getgTpe(), 1);
                String pTpeText = TextUtils.isEmpty(modle.getpTpe()) ? "" : NumberUtils.formatNumber(modle.getpTpe(), 1);
                String jTpeText = TextUtils.isEmpty(modle.getjTpe()) ? "" : NumberUtils.formatNumber(modle.getjTpe(), 1);
                fTpeData.append(fTpeText);
                fTpeData.append(",");
                gTpeData.append(gTpeText);
                gTpeData.append(",");
                pTpeData.append(pTpeText);
                pTpeData.append(",");
                jTpeData.append(jTpeText);
                jTpeData.append(",");
                String fPriceText = TextUtils.isEmpty(modle.getfPrice()) ? "" : NumberUtils.formatNumber(modle.getfPrice(), 1);
                String gPriceText = TextUtils.isEmpty(modle.getgPrice()) ? "" : NumberUtils.formatNumber(modle.getgPrice(), 1);
                String pPriceText = TextUtils.isEmpty(modle.getpPrice()) ? "" : NumberUtils.formatNumber(modle.getpPrice(), 1);
                String jPriceText = TextUtils.isEmpty(modle.getjPrice()) ? "" : NumberUtils.formatNumber(modle.getjPrice(), 1);
                fPriceData.append(fPriceText);
                fPriceData.append(",");
                gPriceData.append(gPriceText);
                gPriceData.append(",");
                pPriceData.append(pPriceText);
                pPriceData.append(",");
                jPriceData.append(jPriceText);
                jPriceData.append(",");
            }
            dateData.append("]");
            fTpeData.append("]");
            gTpeData.append("]");
            pTpeData.append("]");
            jTpeData.append("]");
            fPriceData.append("]");
            gPriceData.append("]");
            pPriceData.append("]");
            jPriceData.append("]");
            //</editor-fold>
            chartWebView.getSettings().setJavaScriptEnabled(true);
            chartWebView.getSettings().setAllowFileAccess(true);
            // Copied into a final local so the anonymous client can read it.
            final int stepTemp = step;
            chartWebView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The type is read when the page finishes, not when the arrays are built,
                    // which is why both the usage and the cost arrays are prepared.
                    if (electricityType == ElectricityType.TPE) {
                        chartWebView.loadUrl("javascript:createChart("+ dateData +","+ fTpeData +","+ gTpeData +","+ pTpeData +","+ jTpeData +","+ stepTemp +");");
                    } else if (electricityType == ElectricityType.PRICE) {
                        chartWebView.loadUrl("javascript:createChart("+ dateData +","+ fPriceData +","+ gPriceData +","+ pPriceData +","+ jPriceData +","+ stepTemp +");");
                    }
                }
            });
            chartWebView.loadUrl("file:///android_asset/hchart/electricity_anls_bar_chart.html");
            // The list tag lets the attribute dialog redraw a MONTH or YEAR chart without a
            // request.
            chartWebView.setTag(results);
        }
    }

    /**
     * Turns the server's compact timestamp into a short axis label by cycle: DAY keeps hour and
     * minute (hour 14 and minute 30 give 14:30), MONTH keeps month and day as MM-dd, YEAR keeps
     * only the two-digit month. Any other cycle value leaves the result null.
     */
    private String formatDate(Cycle cycle, String value) {
        String result = null;
        try {
            if (cycle == Cycle.DAY) {
                Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(value);
                result = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
            } else if (cycle == Cycle.MONTH) {
                Date date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(value);
                result = new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
            } else if (cycle == Cycle.YEAR) {
                Date date = new SimpleDateFormat("yyyyMM", Locale.CHINA).parse(value);
                result = new SimpleDateFormat("MM", Locale.CHINA).format(date);
            }
        } catch (ParseException e) {
            // 无法解析的日期返回 null
            return null;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Each selector row id leads to one dialog; any other id is ignored.
        switch (view.getId()) {
            case R.id.electricity_anls_select_monitor:
                showMonitorDialog();
                break;
            case R.id.electricity_anls_select_attribute:
                showAttributeDialog();
                break;
            case R.id.electricity_anls_select_date:
                showDatePicker();
                break;
        }
    }

    /**
     * 展示选择监控点对话框
     */
    public void showMonitorDialog() {
        // Shows the monitor tree in a bottom dialog with single choice and the current monitor
        // checked; confirming a different monitor reloads table and chart for the shown date and
        // cycle.
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context, R.style.Dialog).create();
        // The dialog is shown first and its window content set afterwards; the buttons and list
        // container are then looked up on that window.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_select);
        //设置对话框显示在底部
        window.setGravity(Gravity.BOTTOM);
        //添加动画
        window.setWindowAnimations(R.style.BottomDialogAnim);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        SelectItem rootItem = SelectItem.createRoot();
        // Builds the whole tree recursively from the loaded top-level list.
        fillMonitorItems(rootItem, monitors);

        final SelectDialog selectDialog = new SelectDialog(this, rootItem);
        selectDialog.setMultiSelect(false);
        selectDialog.setShowCheckbox(true);
        selectDialog.setStyle(R.style.SelectItemText);
        ViewGroup selectView = (ViewGroup) window.findViewById(R.id.dialog_select_view);
        selectView.addView(selectDialog.getView());

        window.findViewById(R.id.dialog_select_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SelectItem> result = selectDialog.getSelectedItems();
                // Confirming with nothing picked only closes the dialog.
                if (result == null || result.isEmpty()) {
                    dialog.dismiss();
                    return;
                }
                SelectItem selectItem = result.get(0);
                MonitorModel monitor = (MonitorModel) monitorView.getTag();
                MonitorModel newMonitor = (MonitorModel) selectItem.getData();
                String newMonitorName = newMonitor != null ? newMonitor.getText() : "";
                // The shown date text is reused as it stands, so it stays in the format of the
                // current cycle.
                String newDate = dateView.getText().toString();

                // Monitors are compared by id: another monitor with the same text reloads too.
                if (monitor == null || newMonitor.getId() != monitor.getId()) {
                    monitorView.setText(newMonitorName);
                    monitorView.setTag(newMonitor);

                    loadTable(String.valueOf(newMonitor.getId()), newDate, electricityType, cycle);
                    loadChart(String.valueOf(newMonitor.getId()), newDate, electricityType, cycle);
                }
                dialog.dismiss();
            }
        });
        window.findViewById(R.id.dialog_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Mirrors the monitor tree into SelectItems depth first, each item carrying its model as data
     * and checked when its id equals the current monitor's. It reads monitorView's tag for every
     * node, so it depends on onMonitorsLoaded having set it; with an empty list the tag is never
     * read.
     */
    private void fillMonitorItems(SelectItem parentItem, List<MonitorModel> monitors) {
        for (MonitorModel monitor : monitors) {
            // Every item uses an expandable view, whether or not the monitor has children.
            SelectItem item = new SelectItem(monitor.getText()).setItemView(new ExpandableItemView(this));
            item.setData(monitor);
            //选中当前监测点
            MonitorModel currentMonitor = (MonitorModel) monitorView.getTag();
            if (monitor.getId() == currentMonitor.getId()) {
                item.setChecked(true);
            }
            if (monitor.hasChildren()) {
                // Children are added to item before item is added to its parent.
                fillMonitorItems(item, monitor.getChildren());
            }
            parentItem.addChildren(item);
        }
    }

    /**
     * 展示选择指标对话框
     */
    public void showAttributeDialog() {
        // The attribute is set once the monitors have loaded; before that, or with none, there is
        // nothing to choose it for.
        if (attributeView.getTag() == null) {
            return;
        }
        // The same bottom dialog as the monitor picker, built from the two fixed attributes with
        // the current one checked.
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context, R.style.Dialog).create();
        dialog.show();

        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_select);
        //设置对话框显示在底部
        window.setGravity(Gravity.BOTTOM);
        //添加动画
        window.setWindowAnimations(R.style.BottomDialogAnim);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        SelectItem rootItem = SelectItem.createRoot();
        for (AttributeModel attribute : attributes) {
            SelectItem item = new SelectItem(attribute.getText()).setItemView(new PlainItemView(this));
            item.setData(attribute);
            //选中当前指标
            AttributeModel currentAttribute = (AttributeModel) attributeView.getTag();
            // Matching by code keeps the current attribute checked, as the two codes differ.
            if (TextUtils.equals(attribute.getCode(), currentAttribute.getCode())) {
                item.setChecked(true);
            }
            rootItem.addChildren(item);
        }

        final SelectDialog selectDialog = new SelectDialog(this, rootItem);
        selectDialog.setMultiSelect(false);
        selectDialog.setShowCheckbox(true);
        ViewGroup selectView = (ViewGroup) window.findViewById(R.id.dialog_select_view);
        selectView.addView(selectDialog.getView());

        window.findViewById(R.id.dialog_select_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SelectItem> result = selectDialog.getSelectedItems();
                if (result == null || result.isEmpty()) {
                    dialog.dismiss();
                    return;
                }
                SelectItem selectItem = result.get(0);
                AttributeModel attribute = (AttributeModel) selectItem.getData();
                attributeView.setText(attribute.getText());
                attributeView.setTag(attribute);

                unitView.setText(attribute.getText() + "(" + attribute.getUnit() + ")");

                // Only the codes tpe and price change the type; any other code keeps the previous
                // one.
                if (TextUtils.equals(attribute.getCode(), "tpe")) {
                    electricityType = ElectricityType.TPE;
                } else if (TextUtils.equals(attribute.getCode(), "price")) {
                    electricityType = ElectricityType.PRICE;
                }

                ElectricityTableModel table = (ElectricityTableModel) tableView.getTag();
                // the table is only tagged once its first answer has arrived
                if (table != null) {
                    showTable(table);
                }

                // The table and chart are redrawn from the cached tags and no request is sent. The
                // cycle decides whether the chart tag is cast to a single model or to a list; a
                // tag of the other kind (the new cycle's chart not in, or failed) is not redrawn.
                if (cycle == Cycle.DAY && chartWebView.getTag() instanceof ElectricityChartModel) {
                    ElectricityChartModel chart = (ElectricityChartModel) chartWebView.getTag();
                    showPieChart(chart);
                } else if (cycle == Cycle.MONTH && chartWebView.getTag() instanceof List) {
                    List<ElectricityChartModel> chart = (List<ElectricityChartModel>) chartWebView.getTag();
                    showBarChart(chart);
                } else if (cycle == Cycle.YEAR && chartWebView.getTag() instanceof List) {
                    List<ElectricityChartModel> chart = (List<ElectricityChartModel>) chartWebView.getTag();
                    showBarChart(chart);
                }

                dialog.dismiss();
            }
        });
        window.findViewById(R.id.dialog_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the date picker in the mode of the current cycle, prefilled from the shown date. The
     * mode the picker reports on confirm sets the new cycle and the format of the date text, and
     * then table and chart are requested again.
     */
    private void showDatePicker() {
        // Pattern and mode follow the text onDateSet writes for each cycle: DAY yyyy-MM-dd, MONTH
        // yyyy-MM, YEAR yyyy, so the shown date parses back with the pattern of the current cycle.
        StringBuffer pattern = new StringBuffer("yyyy-MM-dd");
        DatePickerFragment.DateMode dateMode = DatePickerFragment.DateMode.YEAR_MONTH_DAY;
        if (cycle == Cycle.MONTH) {
            pattern.delete(0, pattern.length());
            pattern.append("yyyy-MM");
            dateMode = DatePickerFragment.DateMode.YEAR_MONTH;
        } else if (cycle == Cycle.YEAR) {
            pattern.delete(0, pattern.length());
            pattern.append("yyyy");
            dateMode = DatePickerFragment.DateMode.YEAR;
        }
        final Date date = DateUtils.parseDate(dateView.getText().toString(), pattern.toString());
        final DatePickerFragment datePicker = DatePickerFragment.newInstance(dateMode, date);
        datePicker.show(getSupportFragmentManager(), "datePickerDialog");
        datePicker.setOnDateSetListener(new DatePickerFragment.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int dayOfMonth, int hour, int minitue) {
                // Starts from the current instant and replaces only year, month and day; the
                // output pattern below drops whatever the chosen mode does not show.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                StringBuffer curDate = new StringBuffer(); //当前日期
                // The picker's mode at confirm time decides the cycle, so the cycle can change
                // here and with it the chart kind.
                if (datePicker.getMode() == DatePickerFragment.DateMode.YEAR_MONTH_DAY) {
                    cycle = Cycle.DAY;
                    curDate.append(DateUtils.formatDate(cal.getTime(), "yyyy-MM-dd"));
                } else if (datePicker.getMode() == DatePickerFragment.DateMode.YEAR_MONTH) {
                    cycle = Cycle.MONTH;
                    curDate.append(DateUtils.formatDate(cal.getTime(), "yyyy-MM"));
                } else if (datePicker.getMode() == DatePickerFragment.DateMode.YEAR) {
                    cycle = Cycle.YEAR;
                    curDate.append(DateUtils.formatDate(cal.getTime(), "yyyy"));
                }
                dateView.setText(curDate.toString());

                // With no monitor selected, both requests are sent with an empty id.
                MonitorModel curMonitor = (MonitorModel) monitorView.getTag();
                loadTable(curMonitor != null ? String.valueOf(curMonitor.getId()) : "", curDate.toString(), electricityType, cycle);
                loadChart(curMonitor != null ? String.valueOf(curMonitor.getId()) : "", curDate.toString(), electricityType, cycle);
            }
        });
    }
}
