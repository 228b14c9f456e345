/*
 * Shows water analysis for one monitor point as a two-row summary table and a line chart drawn by
 * a bundled HTML page inside a WebView. init wires the action bar and three selector rows, then
 * requests the water monitor tree; when it arrives, the first monitor, the first attribute and
 * today's date become the defaults, the table is requested, and the chart page is loaded, whose
 * finish triggers the chart request. Current choices live in waterType, cycle and the tags on
 * monitorText, attributeText and tableView. The attribute, monitor and date pickers each change
 * one of these and then request both the table and the chart again with the current values.
 */
package com.alvatec.ydb.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.MonitorTreeApi;
import com.alvatec.ydb.api.WaterApi;
import com.alvatec.ydb.model.AccumulatedModel;
import com.alvatec.ydb.model.AttributeModel;
import com.alvatec.ydb.model.Cycle;
import com.alvatec.ydb.model.MonitorModel;
import com.alvatec.ydb.model.MonitorType;
import com.alvatec.ydb.model.PressureModel;
import com.alvatec.ydb.model.TempModel;
import com.alvatec.ydb.model.WaterTableModel;
import com.alvatec.ydb.model.WaterType;
import com.alvatec.ydb.response.AccumulatedResponse;
import com.alvatec.ydb.response.IWater;
import com.alvatec.ydb.response.PressureResponse;
import com.alvatec.ydb.response.TempResponse;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.actionbar.ActionBarItem;
import com.alvatec.ydb.ui.actionbar.SimpleActionBarItem;
import com.alvatec.ydb.ui.date.DatePickerFragment;
import com.alvatec.ydb.ui.date.DatePickerFragment.DateMode;
import com.alvatec.ydb.ui.select.tree.SelectDialog;
import com.alvatec.ydb.ui.select.item.ExpandableItemView;
import com.alvatec.ydb.ui.select.item.PlainItemView;
import com.alvatec.ydb.ui.select.tree.SelectItem;
import com.alvatec.ydb.ui.table.TableAdapter;
import com.alvatec.ydb.ui.table.TableView;
import com.alvatec.ydb.ui.widget.EmptyView;
import com.alvatec.ydb.util.DateUtils;
import com.alvatec.ydb.util.NumberUtils;
import com.alvatec.ydb.volley.VolleyCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the three selector rows registered in init; the home action has
 * its own listener that closes the screen.
 */
public class WaterAnlsActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.id_anls_water_actionbar)
    private ActionBar actionBar;

    @ViewInject(R.id.id_anls_water_table)
    private TableView tableView;

    @ViewInject(R.id.id_chart_view)
    private WebView chartView;

    @ViewInject(R.id.id_monitor_select_text)
    private TextView monitorText;

    @ViewInject(R.id.id_monitor_attribute_text)
    private TextView attributeText;

    @ViewInject(R.id.id_anls_water_title)
    private TextView titleText;

    @ViewInject(R.id.id_change_date_text)
    private TextView dateText;

    @ViewInject(R.id.id_emptyView)
    private EmptyView emptyView;

    /**
     * Starts as ACCUMULATED to match attributes.get(0), whose code is "accumulated" and which
     * handleMonitors shows by default, so the first table and chart agree with the label.
     */
    private WaterType waterType = WaterType.ACCUMULATED;

    /**
     * Starts as DAY. showDatePicker parses dateText with the pattern this value implies, and
     * formatDate picks its input pattern from it, so the shown date text and this field must stay
     * in step.
     */
    private Cycle cycle = Cycle.DAY;

    /**
     * Root nodes of the monitor tree, filled once by loadMonitors; showMonitorDialog builds its
     * selection tree from this list.
     */
    private List<MonitorModel> monitors = new ArrayList<MonitorModel>();

    /**
     * Order matters: index 0 is the default attribute. Each code is matched by showAttributePicker
     * to a WaterType, and each unit is appended to the title, for example "流量(m³)".
     */
    private List<AttributeModel> attributes = new ArrayList<AttributeModel>() {
        {
            add(new AttributeModel("流量", "accumulated", "m³", null));
            add(new AttributeModel("温度", "temp", "℃", null));
            add(new AttributeModel("压力", "pressure", "MPa", null));
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_anls_water;
    }

    /**
     * The selector rows get listeners here, before the monitor tree has arrived, so the handlers
     * can run while the tags they read are still unset.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        actionBar.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.actionbar_background));
        actionBar.setActionbarTitle(R.string.anls_water);
        actionBar.getActionbarTitle().setTextColor(getResources().getColor(R.color.white));
        actionBar.setHomeAction(new SimpleActionBarItem(ActionBarItem.ItemType.Image, R.drawable.selector_action_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        emptyView.setCompanionView(findViewById(R.id.id_parent_layout));

        findViewById(R.id.id_monitor_select_layout).setOnClickListener(this);
        findViewById(R.id.id_monitor_attribute_layout).setOnClickListener(this);
        findViewById(R.id.id_date_layout).setOnClickListener(this);

        // 1.加载监测点树
        loadMonitors(MonitorType.WATER);
    }

    /**
     * Asynchronous; all defaults and the first loads happen in the success callback. With a null
     * or empty list only the empty message is shown, so the monitor and attribute tags stay null.
     */
    private void loadMonitors(MonitorType monitorType) {
        MonitorTreeApi.getInstance().loadMonitorTree(monitorType, new VolleyCallBack() {
            @Override
            public void onSuccess(Object data, String status, String raw) {
                // The callback receives an untyped Object; the monitor tree API is expected to
                // deliver a List of MonitorModel here.
                List<MonitorModel> monitors = (List<MonitorModel>) data;
                handleMonitors(monitors, status, raw);
            }

            // A plain method on the anonymous callback, reached only through onSuccess.
            public void handleMonitors(List<MonitorModel> monitors, String status, String raw) {
                if (monitors != null && !monitors.isEmpty()) {
                    for (MonitorModel node : monitors) {
                        // Appends to the field without clearing it. loadMonitors is called only
                        // from init, so the list is filled once.
                        WaterAnlsActivity.this.monitors.add(node);
                    }

                    // 2.默认显示第一个监测点的日水表
                    final MonitorModel firstMonitor = WaterAnlsActivity.this.monitors.get(0);
                    // The tag holds the current MonitorModel; every later reload reads the monitor
                    // id from it.
                    monitorText.setText(firstMonitor.getText());
                    monitorText.setTag(firstMonitor);

                    // 3.默认显示流量
                    attributeText.setText(attributes.get(0).getText());
                    attributeText.setTag(attributes.get(0));
                    // Builds the title from text and unit, so with the default entry it reads
                    // "流量(m³)".
                    titleText.setText(attributes.get(0).getText() + "(" + attributes.get(0).getUnit() + ")");

                    // 4.默认显示当天的表、图
                    final String date = DateUtils.getToday();
                    dateText.setText(date);
                    // The id is turned into a String because the water API takes the monitor id as
                    // a string.
                    loadWaterTable(String.valueOf(firstMonitor.getId()), date, waterType, cycle);

                    /**
                     * 5.异步加载html图表，在页面加载完成后渲染数据到图表。
                     */
                    chartView.getSettings().setJavaScriptEnabled(true);
                    chartView.getSettings().setAllowFileAccess(true);
                    // drawChart calls the page's createChart function, so the chart request must
                    // wait until the page has loaded. The monitor and date are the values fixed
                    // above, while waterType and cycle are the activity fields as they are when
                    // the page finishes.
                    chartView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            loadWaterChart(String.valueOf(firstMonitor.getId()), date, waterType, cycle);
                        }
                    });
                    // Loads the chart page from the app's assets; file access was enabled just
                    // above for this.
                    chartView.loadUrl("file:///android_asset/hchart/water_anls_line_chart.html");

                    // Only reached when at least one monitor arrived, so the empty view is hidden
                    // only once there is data to show.
                    emptyView.hideEmptyView();
                } else {
                    emptyView.showMessage("暂无监测点");
                }
            }
        });
    }

    /**
     * 异步加载表格数据，通过回调来显示表格
     */
    private void loadWaterTable(String simid, String period, WaterType waterType, Cycle cycle) {
        // Casts the result to WaterTableModel and hands it to showTable. Each call starts its own
        // request, so several quick changes can each redraw the table when their answers arrive.
        WaterApi.getInstance().loadTable(simid, period, waterType, cycle, new VolleyCallBack() {
            @Override
            public void onSuccess(Object data, String status, String raw) {
                WaterTableModel table = (WaterTableModel) data;
                handleTable(table, status, raw);
            }

            public void handleTable(WaterTableModel table, String status, String raw) {
                showTable(table);
            }
        });
    }

    /**
     * 异步加载图表数据，通过回调来加载数据，渲染图表
     */
    private void loadWaterChart(String simid, String period, WaterType waterType, Cycle cycle) {
        // The runtime type of the answer, not waterType, decides which branch of drawChart renders
        // it.
        WaterApi.getInstance().loadChart(simid, period, waterType, cycle, new VolleyCallBack() {
            @Override
            public void onSuccess(Object data, String status, String raw) {
                IWater chart = (IWater) data;
                handleChart(chart, status, raw);
            }

            public void handleChart(IWater chart, String status, String raw) {
                drawChart(chart);
            }
        });
    }

    /**
     * 显示表格
     */
    private void showTable(WaterTableModel table) {
        // 1.将后台数据转化为表格数据
        final List<String[]> rows = new ArrayList<String[]>();

        // Branches on the current waterType, not on anything in the table, which is why
        // showAttributePicker can redraw a cached table under a new type. Empty values become "",
        // so a missing total is shown as "m³" alone.
        if (this.waterType == WaterType.ACCUMULATED) {
            // 流量
            String total = TextUtils.isEmpty(table.getFlowData().getTotal()) ? "" : NumberUtils.formatNumber(table
                    .getFlowData().getTotal(), 1);
            String price = TextUtils.isEmpty(table.getFlowData().getPrice()) ? "" : NumberUtils.formatNumber(table
                    .getFlowData().getPrice(), 1);

            // Row 0 holds headers and row 1 values; flow uses two columns, temperature and
            // pressure three.
            rows.add(new String[] { "流量", "费用" });
            rows.add(new String[] { total + "m³", price + "元" });
        } else if (this.waterType == WaterType.TEMP) {
            // 温度
            String time = formatDate(cycle, table.getOtherData().getCmaxTime());
            String avg = TextUtils.isEmpty(table.getOtherData().getCavg()) ? "" : NumberUtils.formatNumber(table.getOtherData()
                    .getCavg(), 1);
            String max = TextUtils.isEmpty(table.getOtherData().getCmax()) ? "" : NumberUtils.formatNumber(table.getOtherData()
                    .getCmax(), 1);

            rows.add(new String[] { "平均值", "最大值", "最大值时间" });
            rows.add(new String[] { avg + "℃", max + "℃", time });
        } else if (this.waterType == WaterType.PRESSURE) {
            // 压力
            String time = formatDate(cycle, table.getOtherData().getPmaxTime());
            String avg = TextUtils.isEmpty(table.getOtherData().getPavg()) ? "" : NumberUtils.formatNumber(table.getOtherData()
                    .getPavg(), 1);
            String max = TextUtils.isEmpty(table.getOtherData().getPmax()) ? "" : NumberUtils.formatNumber(table.getOtherData()
                    .getPmax(), 1);

            rows.add(new String[] { "平均值", "最大值", "最大值时间" });
            rows.add(new String[] { avg + "MPa", max + "MPa", time });
        }

        // 2.填充表格数据
        tableView.setAdapter(new TableAdapter() {
            @Override
            public int getRowCount() {
                return rows.size();
            }

            @Override
            public int getColumnCount() {
                // The column count comes from the header row; if waterType matched no branch the
                // list is empty and the table reports zero rows and zero columns.
                return rows.size() > 0 ? rows.get(0).length : 0;
            }

            @Override
            public String[] getRow(int rowPosition) {
                return rows.get(rowPosition);
            }
        });

        // 将table作为tag缓存，切换表格类型时用它先刷新表格
        tableView.setTag(table);
    }

    /**
     * 填充图表数据：图例、xData、yData以及x轴标签步长
     */
    private void drawChart(IWater chart) {

        // xDatas and yDatas are built as JavaScript array literals. With points at 08:00 and 09:00
        // valued 12.5 and 13.0 they end as "['08:00','09:00',]" and "[12.5,13.0,]"; JavaScript
        // accepts the trailing comma.
        StringBuffer xDatas = new StringBuffer("[");
        StringBuffer yDatas = new StringBuffer("[");
        StringBuffer legends = new StringBuffer();
        // step is the x-axis label interval, aiming at about six labels: 24 points give 24/6 = 4,
        // 10 points give 1, and fewer than 6 points stay at 1.
        int step = 1;

        // 1.获取数据
        if (chart instanceof AccumulatedResponse) {
            List<AccumulatedModel> values = ((AccumulatedResponse) chart).getValues();
            for (AccumulatedModel model : values) {
                // If formatDate fails it returns null, and string concatenation writes it as
                // 'null' for that label.
                xDatas.append("'" + formatDate(cycle, model.getGetTime()) + "',");
                yDatas.append(model.getAccumulated() + ",");
            }
            // The legend is a quoted JavaScript string so it can be pasted straight into the
            // createChart call.
            legends.append("'流量'");
            step = values.size() >= 6 ? values.size() / 6 : 1;
        } else if (chart instanceof TempResponse) {
            List<TempModel> values = ((TempResponse) chart).getValues();
            for (TempModel model : values) {
                xDatas.append("'" + formatDate(cycle, model.getGetTime()) + "',");
                yDatas.append(model.getTemp() + ",");
            }
            legends.append("'温度'");
            step = values.size() >= 6 ? values.size() / 6 : 1;
        } else if (chart instanceof PressureResponse) {
            List<PressureModel> values = ((PressureResponse) chart).getValues();
            for (PressureModel model : values) {
                xDatas.append("'" + formatDate(cycle, model.getGetTime()) + "',");
                yDatas.append(model.getPressure() + ",");
            }
            legends.append("'压力'");
            step = values.size() >= 6 ? values.size() / 6 : 1;
        }
        xDatas.append("]");
        yDatas.append("]");
        LogUtils.d("xDatas = " + xDatas);
        LogUtils.d("yDatas = " + yDatas);

        // 2.采用调用js函数的方式传递数据
        String func = "javascript:createChart(" + legends + "," + xDatas + "," + yDatas + "," + step + ");";
        // A javascript: URL runs the code in the page already loaded, for example
        // "javascript:createChart('流量',['08:00',],[12.5,],1);". It relies on the page having
        // finished loading.
        chartView.loadUrl(func);
    }

    /**
     * 格式化日期：日-yyyyMMddHHmmss => HH:mm，月-yyyyMMdd => dd日，年-yyyyMM => MM月
     */
    private String formatDate(Cycle cycle, String date) {
        // 1.处理后台返回的时间
        Date initialDate;
        // 2.将时间格式化成相应的字符串
        String parsedDate;

        // Each cycle parses the server timestamp with one pattern and reformats it: for DAY a
        // value ending in 083000 becomes "08:30", for MONTH a value ending in 05 becomes "05日",
        // for YEAR a value ending in 03 becomes "03月". A null or unparsable date throws inside
        // parse and is turned into null by the catch.
        try {
            switch (cycle) {
            case DAY:
                initialDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(date);
                parsedDate = new SimpleDateFormat("HH:mm", Locale.CHINA).format(initialDate);
                break;
            case MONTH:
                initialDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(date);
                parsedDate = new SimpleDateFormat("dd日", Locale.CHINA).format(initialDate);
                break;
            case YEAR:
                initialDate = new SimpleDateFormat("yyyyMM", Locale.CHINA).parse(date);
                parsedDate = new SimpleDateFormat("MM月", Locale.CHINA).format(initialDate);
                break;
            default:
                // Any cycle other than the three above yields null rather than a label.
                return null;
            }
            return parsedDate;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Dispatches on the ids of the three rows registered in init; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 1.选择属性：流量、温度、压力
        case R.id.id_monitor_attribute_layout:
            showAttributePicker();
            break;
        // 2.监测点选择
        case R.id.id_monitor_select_layout:
            showMonitorDialog();
            break;
        // 3.时间选择：日、月、年
        case R.id.id_date_layout:
            showDatePicker();
            break;
        default:
            break;
        }
    }

    /**
     * 切换表格类型，即显示选择表格类型dialog
     */
    public void showAttributePicker() {
        // The attribute is set once the monitors have loaded; before that, or with none, there is
        // nothing to choose it for.
        if (attributeText.getTag() == null) {
            return;
        }
        // The window's content, position and size are set after show(). It becomes a full-width
        // panel anchored at the bottom.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.dialog).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.layout_common_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_in_out);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // 1.构造select data tree，用于填充dialog
        SelectItem root = SelectItem.createRoot();
        SelectItem child;
        // One plain, non-expandable item per attribute, with the AttributeModel stored as its data
        // so the OK handler can read it back.
        for (final AttributeModel attr : attributes) {
            child = new SelectItem(attr.getText()).setItemView(new PlainItemView(this));
            child.setData(attr);

            // attributeText's tag is set only after monitors load, as checked above. The picker
            // reads getCode from it on every item.
            AttributeModel checked = (AttributeModel) attributeText.getTag();
            // TextUtils.equals also treats two null codes as equal, so no null check is needed on
            // the codes.
            boolean equal = TextUtils.equals(attr.getCode(), checked.getCode());
            if (equal) {
                child.setChecked(true);
            }
            root.addChildren(child);
        }

        // 2.创建SelectDialog对象，并显示
        final SelectDialog dialog = new SelectDialog(this, root);
        // Single selection, so at most one attribute is taken from the result below.
        dialog.setMultiSelect(false);
        dialog.setShowCheckbox(true);

        // The SelectDialog supplies only a view, placed into the container of the shared dialog
        // layout.
        ViewGroup dialogLayout = (ViewGroup) window.findViewById(R.id.id_select_dialog_layout);
        dialogLayout.addView(dialog.getView());

        View okButton = window.findViewById(R.id.id_ok_btn);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first selected item is used; with none selected nothing changes and the
                // dialog just closes.
                List<SelectItem> items = dialog.getSelectedItems();
                if (items != null && !items.isEmpty()) {
                    SelectItem item = items.get(0);
                    AttributeModel selected = (AttributeModel) item.getData();
                    // The chosen attribute drives the label, the title and, through its code,
                    // waterType; a code outside the three known ones changes the text but leaves
                    // waterType as it was.
                    attributeText.setText(selected.getText());
                    attributeText.setTag(selected);

                    // 更改右侧表格标题
                    titleText.setText(selected.getText() + "(" + selected.getUnit() + ")");

                    // 切换当前的表格类型
                    if (TextUtils.equals(selected.getCode(), "accumulated")) {
                        waterType = WaterType.ACCUMULATED;
                    } else if (TextUtils.equals(selected.getCode(), "temp")) {
                        waterType = WaterType.TEMP;
                    } else if (TextUtils.equals(selected.getCode(), "pressure")) {
                        waterType = WaterType.PRESSURE;
                    }

                    // 用缓存的表格数据先刷新表格
                    WaterTableModel table = (WaterTableModel) tableView.getTag();
                    // the table is only tagged once its first answer has arrived
                    if (table != null) {
                        // Redraws the last table at once under the new waterType, so the user sees
                        // the new columns before the fresh request returns.
                        showTable(table);
                    }

                    // With no monitor tag, String.valueOf of "" sends an empty id.
                    MonitorModel monitor = (MonitorModel) monitorText.getTag();
                    String date = dateText.getText().toString();

                    // 加载新类型的表,渲染新类型的图表
                    loadWaterTable(String.valueOf(monitor != null ? monitor.getId() : ""), date, waterType, cycle);
                    loadWaterChart(String.valueOf(monitor != null ? monitor.getId() : ""), date, waterType, cycle);
                }

                // Closes the dialog whether or not a choice was made.
                alertDialog.dismiss();
            }
        });

        View cancelButton = window.findViewById(R.id.id_cancel_btn);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The current cycle picks both the pattern used to read dateText and the picker mode: DAY
     * gives "yyyy-MM-dd" with year, month and day, MONTH gives "yyyy-MM", YEAR gives "yyyy".
     */
    private void showDatePicker() {
        // 按当前周期确定日期格式和选择器模式
        StringBuffer format = new StringBuffer("yyyy-MM-dd");
        DateMode mode = DateMode.YEAR_MONTH_DAY;
        if (cycle == Cycle.MONTH) {
            // Clears the default pattern before writing the one for the current cycle.
            format.delete(0, format.length());
            format.append("yyyy-MM");
            mode = DateMode.YEAR_MONTH;
        } else if (cycle == Cycle.YEAR) {
            format.delete(0, format.length());
            format.append("yyyy");
            mode = DateMode.YEAR;
        }
        // dateText is parsed back with the pattern of the current cycle to preselect the shown
        // date in the picker.
        final DatePickerFragment picker = DatePickerFragment.newInstance(mode, DateUtils.parseDate(dateText.getText()
                .toString(), format.toString()));
        picker.show(getSupportFragmentManager(), "datePickerDialog");
        // The listener is attached after show(); it runs only once the user confirms a date.
        picker.setOnDateSetListener(new DatePickerFragment.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
                // Starts from the current moment and overwrites year, month and day; hour and
                // minute from the picker are not used, and the output patterns below ignore time.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                StringBuffer buffer = new StringBuffer();
                // cycle follows the mode the picker reports when the date is set, so picking in
                // month mode switches the whole screen to monthly data.
                if (picker.getMode() == DateMode.YEAR_MONTH_DAY) {
                    cycle = Cycle.DAY;
                    buffer.append(DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd"));
                } else if (picker.getMode() == DateMode.YEAR_MONTH) {
                    cycle = Cycle.MONTH;
                    buffer.append(DateUtils.formatDate(calendar.getTime(), "yyyy-MM"));
                } else if (picker.getMode() == DateMode.YEAR) {
                    cycle = Cycle.YEAR;
                    buffer.append(DateUtils.formatDate(calendar.getTime(), "yyyy"));
                }
                // The text is written in the pattern of the new cycle, which keeps the next
                // showDatePicker parse in step.
                dateText.setText(buffer.toString());

                MonitorModel monitor = (MonitorModel) monitorText.getTag();
                // Reloads both table and chart with the new date string and the current waterType;
                // an absent monitor tag sends an empty id.
                loadWaterTable(String.valueOf(monitor != null ? monitor.getId() : ""), buffer.toString(), waterType,
                        cycle);
                loadWaterChart(String.valueOf(monitor != null ? monitor.getId() : ""), buffer.toString(), waterType,
                        cycle);
            }
        });
    }

    /**
     * 切换监测点，即显示监测点对话框
     */
    public void showMonitorDialog() {
        // Uses the same bottom, full-width dialog setup as showAttributePicker.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.dialog).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.layout_common_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_in_out);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // 1.构造SelectItem
        SelectItem root = SelectItem.createRoot();
        // Builds the whole tree at once; nodes are expandable and the current monitor comes
        // pre-checked.
        fillMonitorTree(root, monitors);

        // 2.创建SelectDialog对象，并显示
        final SelectDialog dialog = new SelectDialog(this, root);
        dialog.setMultiSelect(false);
        dialog.setShowCheckbox(true);
        // Unlike the attribute picker, this dialog sets an extra style for its title.
        dialog.setStyle(R.style.gauge_dialog_title);

        ViewGroup dialogLayout = (ViewGroup) window.findViewById(R.id.id_select_dialog_layout);
        dialogLayout.addView(dialog.getView());

        View okButton = window.findViewById(R.id.id_ok_btn);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SelectItem> select = dialog.getSelectedItems();
                String selectedText = "";
                String date = "";

                if (select != null && !select.isEmpty()) {
                    SelectItem selectItem = select.get(0);
                    MonitorModel checked = (MonitorModel) monitorText.getTag();
                    MonitorModel selected = (MonitorModel) selectItem.getData();

                    // A selected item with no data gives an empty label.
                    selectedText = selected != null ? selected.getText() : "";
                    date = dateText.getText().toString();

                    // Compares id, not display text. Choosing the current monitor again leaves the
                    // selection unchanged and loads nothing.
                    if (checked == null || selected.getId() != checked.getId()) {
                        monitorText.setText(selectedText);
                        monitorText.setTag(selected);
                        loadWaterTable(String.valueOf(selected.getId()), date, waterType, cycle);
                        loadWaterChart(String.valueOf(selected.getId()), date, waterType, cycle);
                    }
                }
                // Closes the dialog in every case, including an empty selection.
                alertDialog.dismiss();
            }
        });

        View cancelButton = window.findViewById(R.id.id_cancel_btn);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Walks the tree depth first; each node is filled with its children before it is added to its
     * parent, so the finished subtree is attached in one step.
     */
    private void fillMonitorTree(SelectItem parent, List<MonitorModel> children) {
        SelectItem child;
        for (final MonitorModel mon : children) {
            child = new SelectItem(mon.getText()).setItemView(new ExpandableItemView(this));
            child.setData(mon);

            // Reads the monitor tag for each node. It is non-null whenever monitors is non-empty,
            // because handleMonitors sets both together, and with an empty list the loop body
            // never runs.
            if (mon.getId() == ((MonitorModel) monitorText.getTag()).getId()) {
                child.setChecked(true);
            }
            // Recursion depth equals the depth of the monitor tree; leaf nodes end it.
            if (mon.hasChildren()) {
                fillMonitorTree(child, mon.getChildren());
            }
            parent.addChildren(child);
        }
    }
}
