/*
 * Shows gas readings for one monitor point (flow, temperature or pressure) as a two-row summary
 * table and as a line chart drawn by a local HTML page in a WebView. init asks MonitorTreeApi for
 * the gas monitor tree, and its answer makes the first monitor, the first attribute and today's
 * date the selection. The selection lives in view tags (monitorText, attributeText, tableView)
 * plus the gasType and cycle fields. The monitor dialog, attribute dialog and date picker each
 * change part of it and call loadTable and loadChart, whose answers go to fillTable and
 * renderChart.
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

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.GasDataService;
import com.alvatec.ydb.api.MonitorTreeApi;
import com.alvatec.ydb.model.AccumulatedModel;
import com.alvatec.ydb.model.AttributeModel;
import com.alvatec.ydb.model.Cycle;
import com.alvatec.ydb.model.GasTableModel;
import com.alvatec.ydb.model.GasType;
import com.alvatec.ydb.model.MonitorModel;
import com.alvatec.ydb.model.MonitorType;
import com.alvatec.ydb.model.PressureModel;
import com.alvatec.ydb.model.TempModel;
import com.alvatec.ydb.response.AccumulatedResponse;
import com.alvatec.ydb.response.IGas;
import com.alvatec.ydb.response.PressureResponse;
import com.alvatec.ydb.response.TempResponse;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.actionbar.ActionBarItem;
import com.alvatec.ydb.ui.actionbar.SimpleActionBarItem;
import com.alvatec.ydb.ui.date.DatePickerFragment;
import com.alvatec.ydb.ui.select.item.ExpandableItemView;
import com.alvatec.ydb.ui.select.item.PlainItemView;
import com.alvatec.ydb.ui.select.tree.SelectItem;
import com.alvatec.ydb.ui.select.tree.SelectDialog;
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

public class GasAnlsActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.action_bar)
    private ActionBar actionBar;
    @ViewInject(R.id.monitor_tree)
    private TextView monitorText;
    @ViewInject(R.id.monitor_attribute)
    private TextView attributeText;
    @ViewInject(R.id.monitor_unit)
    private TextView unitText;
    @ViewInject(R.id.monitor_search_time)
    private TextView dateText;
    @ViewInject(R.id.gas_table)
    private TableView tableView;
    @ViewInject(R.id.gas_chart)
    private WebView chartView;
    @ViewInject(R.id.empty_view)
    private EmptyView emptyView;

    /**
     * Filled once, in the monitor-tree callback, with the top-level monitors. showMonitorDialog
     * rebuilds its tree from this list each time it opens, and entry 0 is the default selection.
     */
    private List<MonitorModel> monitorList = new ArrayList<>();
    /**
     * Starts as ACCUMULATED to match the first entry of attributes, which loadMonitors shows as
     * the initial attribute. fillTable reads this field, not an argument, to choose the table
     * layout.
     */
    private GasType gasType = GasType.ACCUMULATED;
    /**
     * Starts at DAY to match the initial date from DateUtils.getToday. Only the date picker's
     * listener changes it, and it decides both the picker's date pattern and how formatDate reads
     * timestamps.
     */
    private Cycle cycle = Cycle.DAY;
    /**
     * Order matters because entry 0 is the default attribute. The codes accumulated, temp and
     * pressure are what showAttributeDialog maps to a GasType, and each unit is shown in unitText.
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
        return R.layout.activity_gas_anls;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        actionBar.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.yswitch));
        actionBar.setActionbarTitle(R.string.gas_anls_title);
        actionBar.getActionbarTitle().setTextColor(getResources().getColor(R.color.white));
        actionBar.setHomeAction(new SimpleActionBarItem(ActionBarItem.ItemType.Image, R.drawable.ab_button_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        emptyView.setCompanionView(findViewById(R.id.company_content));

        findViewById(R.id.select_monitor_btn).setOnClickListener(this);
        findViewById(R.id.select_attribute_btn).setOnClickListener(this);
        findViewById(R.id.select_date_btn).setOnClickListener(this);

        // Until this answer arrives, the monitor and attribute tags stay null; showAttributeDialog
        // checks for that.
        loadMonitors(MonitorType.GAS);
    }

    private void loadMonitors(MonitorType monitorType) {
        MonitorTreeApi.getInstance().loadMonitorTree(monitorType, new VolleyCallBack() {
            @Override
            public void onSuccess(Object result, String status, String raw) {
                onMonitorsLoaded((List<MonitorModel>) result, status, raw);
            }

            public void onMonitorsLoaded(List<MonitorModel> result, String status, String raw) {
                // A null or empty answer only shows the empty message and leaves the tags, the
                // date and the chart page unset.
                if (result != null && !result.isEmpty()) {

                    // Monitors are appended to monitorList rather than replacing it; loadMonitors
                    // is only called from init.
                    for (MonitorModel monitor : result) {
                        monitorList.add(monitor);
                    }

                    final MonitorModel firstMonitor = monitorList.get(0);
                    monitorText.setText(firstMonitor.getText());
                    monitorText.setTag(firstMonitor);
                    attributeText.setText(attributes.get(0).getText());
                    attributeText.setTag(attributes.get(0));
                    unitText.setText(attributes.get(0).getText() + "(" + attributes.get(0).getUnit() + ")");

                    final String today = DateUtils.getToday();
                    dateText.setText(today);

                    // The table is requested right away, while the chart has to wait for its page
                    // to load.
                    loadTable(String.valueOf(firstMonitor.getId()), today, gasType, cycle);

                    chartView.getSettings().setJavaScriptEnabled(true);
                    chartView.getSettings().setAllowFileAccess(true);
                    // createChart is defined by the HTML page, so chart data is requested only
                    // once the page has finished loading; a javascript: call made earlier would
                    // have no function to call. The handler uses the first monitor and today's
                    // date, with the gasType and cycle fields as they stand when the page
                    // finishes.
                    chartView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            loadChart(String.valueOf(firstMonitor.getId()), today, gasType, cycle);
                        }
                    });
                    chartView.loadUrl("file:///android_asset/hchart/gas_anls_line_chart.html");

                    emptyView.hideEmptyView();
                } else {
                    emptyView.showMessage("暂无监测点");
                }
            }
        });
    }

    /**
     * Each call sends its own request and renders whatever answer arrives. The cycle argument goes
     * to the service, but renderChart formats the x labels with the cycle field as it stands when
     * the answer comes back.
     */
    private void loadChart(String deviceCode, String date, GasType gasType, Cycle cycle) {
        GasDataService.getInstance().getChart(deviceCode, date, gasType, cycle, new VolleyCallBack() {
            @Override
            public void onSuccess(Object result, String status, String raw) {
                onChartLoaded((IGas) result, status, raw);
            }

            public void onChartLoaded(IGas result, String status, String raw) {
                renderChart(result);
            }
        });
    }

    /**
     * Works like loadChart; fillTable also reads the gasType and cycle fields rather than these
     * arguments.
     */
    private void loadTable(String deviceCode, String date, GasType gasType, Cycle cycle) {
        GasDataService.getInstance().getTable(deviceCode, date, gasType, cycle, new VolleyCallBack() {
            @Override
            public void onSuccess(Object result, String status, String raw) {
                onTableLoaded((GasTableModel) result, status, raw);
            }

            public void onTableLoaded(GasTableModel result, String status, String raw) {
                fillTable(result);
            }
        });
    }

    /**
     * Builds a header row and one value row for the current gasType. The column count is the
     * header's length: 2 for flow, 3 for temperature or pressure. A gasType outside these three
     * leaves both counts at 0. Numbers go through NumberUtils.formatNumber with 1. An empty value
     * stays empty but keeps its unit, so a missing flow total shows as m³ alone.
     */
    private void fillTable(GasTableModel tableData) {
        final List<String[]> rows = new ArrayList<>();

        if (gasType == GasType.ACCUMULATED) {
            String accumulated = TextUtils.isEmpty(tableData.getFlowData().getTotal()) ? "" : NumberUtils.formatNumber(tableData.getFlowData().getTotal(), 1);
            String price = TextUtils.isEmpty(tableData.getFlowData().getPrice()) ? "" : NumberUtils.formatNumber(tableData.getFlowData().getPrice(), 1);
            rows.add(new String[]{"流量", "费用"});
            rows.add(new String[]{accumulated + "m³", price + "元"});
        } else if (gasType == GasType.TEMP) {
            // The max time is formatted with the current cycle; formatDate yields null when the
            // timestamp does not match that cycle's pattern.
            String time = formatDate(cycle, tableData.getOtherData().getCmaxTime());
            String avgTemp = TextUtils.isEmpty(tableData.getOtherData().getCavg()) ? "" : NumberUtils.formatNumber(tableData.getOtherData().getCavg(), 1);
            String maxTemp = TextUtils.isEmpty(tableData.getOtherData().getCmax()) ? "" : NumberUtils.formatNumber(tableData.getOtherData().getCmax(), 1);
            rows.add(new String[]{"平均值", "最大值", "最大值时间"});
            rows.add(new String[]{avgTemp + "℃", maxTemp + "℃", time});
        } else if (gasType == GasType.PRESSURE) {
            String time = formatDate(cycle, tableData.getOtherData().getPmaxTime());
            String avgPressure = TextUtils.isEmpty(tableData.getOtherData().getPavg()) ? "" : NumberUtils.formatNumber(tableData.getOtherData().getPavg(), 1);
            String maxPressure = TextUtils.isEmpty(tableData.getOtherData().getPmax()) ? "" : NumberUtils.formatNumber(tableData.getOtherData().getPmax(), 1);
            rows.add(new String[]{"平均值", "最大值", "最大值时间"});
            rows.add(new String[]{avgPressure + "MPa", maxPressure + "MPa", time});
        }

        // The adapter closes over rows, so it keeps this call's data even after gasType changes
        // later.
        tableView.setAdapter(new TableAdapter() {
            @Override
            public int getRowCount() {
                return rows.size();
            }

            @Override
            public int getColumnCount() {
                return rows.size() > 0 ? rows.get(0).length : 0;
            }

            @Override
            public String[] getRow(int i) {
                return rows.get(i);
            }
        });

        // Keeping the whole answer lets the attribute dialog redraw the table from it at once. The
        // same GasTableModel carries both the flow data and the temperature and pressure data.
        tableView.setTag(tableData);
    }

    /**
     * Builds three JavaScript literals from the response type: x labels as quoted strings, y
     * values as numbers, and one quoted legend. Each element is followed by a comma, so two points
     * give [12.5,null,], and a trailing comma adds no element to a JavaScript array. interval
     * stays 1 unless there are six or more points; then it is the point count divided by six in
     * integer arithmetic, so 24 points give 4, 13 give 2 and 5 give 1.
     */
    private void renderChart(IGas gasData) {
        StringBuffer xDatas = new StringBuffer("[");
        StringBuffer yDatas = new StringBuffer("[");
        final StringBuffer legends = new StringBuffer();

        int interval = 1;
        if (gasData instanceof AccumulatedResponse) {
            List<AccumulatedModel> items = ((AccumulatedResponse) gasData).getValues();
            for (AccumulatedModel item : items) {
                xDatas.append("'" + formatDate(cycle, item.getGetTime()) + "',");
                yDatas.append(toChartNumber(item.getAccumulated()) + ",");
            }
            legends.append("'流量'");
            if (items.size() >= 6) {
                interval = items.size() / 6;
            }
        } else if (gasData instanceof TempResponse) {
            List<TempModel> items = ((TempResponse) gasData).getValues();
            for (TempModel item : items) {
                xDatas.append("'" + formatDate(cycle, item.getGetTime()) + "',");
                yDatas.append(toChartNumber(item.getTemp()) + ",");
            }
            legends.append("'温度'");
            if (items.size() >= 6) {
                interval = items.size() / 6;
            }
        } else if (gasData instanceof PressureResponse) {
            List<PressureModel> items = ((PressureResponse) gasData).getValues();
            for (PressureModel item : items) {
                xDatas.append("'" + formatDate(cycle, item.getGetTime()) + "',");
                yDatas.append(toChartNumber(item.getPressure()) + ",");
            }
            legends.append("'压力'");
            if (items.size() >= 6) {
                interval = items.size() / 6;
            }
        }

        xDatas.append("]");
        yDatas.append("]");

        LogUtils.d("xDatas = " + xDatas);
        LogUtils.d("yDatas = " + yDatas);

        // Hand legend, x labels, y values and the label interval to the chart page's script
        chartView .loadUrl("javascript:createChart(" + legends + "," + xDatas + "," + yDatas + "," + interval + ");");
    }

    /**
     * Turns a reading into a JavaScript number literal. Null, or text that Double.parseDouble
     * rejects, becomes the literal null, so a bad reading leaves a null point instead of breaking
     * the script; " 3 " becomes 3.0 after trimming.
     */
    private static String toChartNumber(Object value) {
        if (value == null) {
            return "null";
        }
        try {
            return String.valueOf(Double.parseDouble(String.valueOf(value).trim()));
        } catch (NumberFormatException e) {
            return "null";
        }
    }

    /**
     * Each cycle expects its own input pattern and gives a short label. DAY reads 14 digits down
     * to seconds and keeps hour and minute, so digits ending in 143000 give 14:30. MONTH reads 8
     * digits and keeps the day with 日, and YEAR reads 6 digits and keeps the month with 月. A parse
     * failure, a null date or a null cycle all end in the catch and return null.
     */
    private String formatDate(Cycle cycle, String date) {
        try {
            switch (cycle) {
                case DAY:
                    Date day = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(date);
                    return new SimpleDateFormat("HH:mm", Locale.CHINA).format(day);
                case MONTH:
                    Date month = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(date);
                    return new SimpleDateFormat("dd日", Locale.CHINA).format(month);
                case YEAR:
                    Date year = new SimpleDateFormat("yyyyMM", Locale.CHINA).parse(date);
                    return new SimpleDateFormat("MM月", Locale.CHINA).format(year);
            }

            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Routes the three selector buttons registered in init; any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_monitor_btn:
                showMonitorDialog();
                break;

            case R.id.select_attribute_btn:
                showAttributeDialog();
                break;

            case R.id.select_date_btn:
                showDatePicker();
                break;
        }
    }

    public void showAttributeDialog() {
        // The attribute is set once the monitors have loaded; before that, or with none, there is
        // nothing to choose it for.
        if (attributeText.getTag() == null) {
            return;
        }
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would overwrite content set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertPopDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.activity_tree_select);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Popup_Animation);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // A flat, one-level tree of the three attributes, with the current one pre-checked by
        // matching its code.
        final SelectItem root = SelectItem.createRoot();
        for (final AttributeModel attribute : attributes) {
            SelectItem treeItem = new SelectItem(attribute.getText()).setItemView(new PlainItemView(this));
            treeItem.setData(attribute);
            if (TextUtils.equals(attribute.getCode(), ((AttributeModel)attributeText.getTag()).getCode())) {
                treeItem.setChecked(true);
            }
            root.addChildren(treeItem);
        }

        final SelectDialog selectDialog = new SelectDialog(this, root);
        // Multi-select is switched on, but confirm applies only the first entry of
        // getSelectedItems.
        selectDialog.setMultiSelect(true);
        selectDialog.setShowCheckbox(true);

        ViewGroup treeWrapper = (ViewGroup) window.findViewById(R.id.select_monitor_tree);
        treeWrapper.addView(selectDialog.getView());

        window.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SelectItem> selectedItems = selectDialog.getSelectedItems();
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    AttributeModel selectedAttribute = (AttributeModel)selectedItems.get(0).getData();
                    attributeText.setText(selectedAttribute.getText());
                    attributeText.setTag(selectedAttribute);
                    unitText.setText(selectedAttribute.getText() + "(" + selectedAttribute.getUnit() + ")");

                    // A code outside these three leaves gasType unchanged.
                    if (TextUtils.equals(selectedAttribute.getCode(), "accumulated")) {
                        gasType = GasType.ACCUMULATED;
                    } else if (TextUtils.equals(selectedAttribute.getCode(), "temp")) {
                        gasType = GasType.TEMP;
                    } else if (TextUtils.equals(selectedAttribute.getCode(), "pressure")) {
                        gasType = GasType.PRESSURE;
                    }

                    GasTableModel tableData = (GasTableModel)tableView.getTag();
                    // the table is only tagged once its first answer has arrived
                    if (tableData != null) {
                        fillTable(tableData);
                    }

                    MonitorModel monitor = (MonitorModel)monitorText.getTag();
                    String date = dateText.getText().toString();

                    // Both reloads use the date text as currently shown and an empty id when no
                    // monitor is tagged; cycle is unchanged here.
                    loadTable(String.valueOf(monitor != null ? monitor.getId() : ""), date, gasType, cycle);
                    loadChart(String.valueOf(monitor != null ? monitor.getId() : ""), date, gasType, cycle);
                }
                // Confirm always dismisses the dialog; with nothing selected, no state changes.
                dialog.dismiss();
            }
        });

        window.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Picks the parse pattern and picker mode from the current cycle, so that dateText, written by
     * onDateSet in the matching pattern, parses back into the picker's starting date. DAY uses
     * yyyy-MM-dd, MONTH uses yyyy-MM and YEAR uses yyyy.
     */
    private void showDatePicker() {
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

        final DatePickerFragment datePicker = DatePickerFragment.newInstance(dateMode, DateUtils.parseDate(dateText.getText().toString(), pattern.toString()));
        datePicker.show(getSupportFragmentManager(), "datePickerDialog");
        datePicker.setOnDateSetListener(new DatePickerFragment.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day, int hour, int minute) {
                // Starts from the current time and overwrites year, month and day. Hour and minute
                // are ignored, and the chosen pattern drops any field the mode does not use.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                StringBuffer date = new StringBuffer();
                // The new cycle follows the picker's mode at the moment the date is set, and the
                // text is written in the same pattern showDatePicker uses to parse it back.
                if (datePicker.getMode() == DatePickerFragment.DateMode.YEAR_MONTH_DAY) {
                    cycle = Cycle.DAY;
                    date.append(DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd"));
                } else if (datePicker.getMode() == DatePickerFragment.DateMode.YEAR_MONTH) {
                    cycle = Cycle.MONTH;
                    date.append(DateUtils.formatDate(calendar.getTime(), "yyyy-MM"));
                } else if (datePicker.getMode() == DatePickerFragment.DateMode.YEAR) {
                    cycle = Cycle.YEAR;
                    date.append(DateUtils.formatDate(calendar.getTime(), "yyyy"));
                }

                dateText.setText(date.toString());

                // Both reloads use the new date and cycle with the current gasType.
                MonitorModel monitor = (MonitorModel)monitorText.getTag();
                loadTable(String.valueOf(monitor != null ? monitor.getId() : ""), date.toString(), gasType, cycle);
                loadChart(String.valueOf(monitor != null ? monitor.getId() : ""), date.toString(), gasType, cycle);
            }
        });
    }

    public void showMonitorDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertPopDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.activity_tree_select);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Popup_Animation);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The tree mirrors the nesting of monitorList through addMonitorNodes, with the currently
        // tagged monitor pre-checked.
        final SelectItem root = SelectItem.createRoot();
        addMonitorNodes(root, monitorList);

        final SelectDialog selectDialog = new SelectDialog(this, root);
        selectDialog.setMultiSelect(true);
        selectDialog.setShowCheckbox(true);
        selectDialog.setStyle(R.style.SelectMonitorTitle);

        ViewGroup treeWrapper = (ViewGroup) window.findViewById(R.id.select_monitor_tree);
        treeWrapper.addView(selectDialog.getView());

        window.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SelectItem> selectedItems = selectDialog.getSelectedItems();
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    // Only the first selected item is applied, as in the attribute dialog.
                    SelectItem selectedItem = selectedItems.get(0);
                    MonitorModel monitor = (MonitorModel)monitorText.getTag();
                    MonitorModel selectedMonitor = ((MonitorModel)selectedItem.getData());

                    String selectedText = selectedMonitor != null ? selectedMonitor.getText() : "";
                    String date = dateText.getText().toString();
                    // Monitors are compared by id, not display text; picking the same monitor
                    // reloads nothing.
                    if (monitor == null || selectedMonitor.getId() != monitor.getId()) {
                        GasAnlsActivity.this.monitorText.setText(selectedText);
                        GasAnlsActivity.this.monitorText.setTag(selectedMonitor);

                        // The date, gasType and cycle stay as they were; only the monitor changes.
                        loadTable(String.valueOf(selectedMonitor.getId()), date, gasType, cycle);
                        loadChart(String.valueOf(selectedMonitor.getId()), date, gasType, cycle);
                    }
                }
                dialog.dismiss();
            }
        });

        window.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Walks the monitor tree depth first, giving each node an expandable item view and its
     * MonitorModel as data, and checks each node whose id equals the tagged monitor's id. It
     * expects monitorText's tag to hold a MonitorModel, as it does after the first non-empty
     * monitor load. A node's children are attached before the node itself is added to its parent.
     */
    private void addMonitorNodes(SelectItem node, List<MonitorModel> children) {
        for (MonitorModel child : children) {
            SelectItem childNode = new SelectItem(child.getText()).setItemView(new ExpandableItemView(this));
            childNode.setData(child);

            int monitorId = child.getId();
            if (monitorId == ((MonitorModel)monitorText.getTag()).getId()) {
                childNode.setChecked(true);
            }

            if (child.hasChildren()) {
                addMonitorNodes(childNode, child.getChildren());
            }

            node.addChildren(childNode);
        }
    }
}
