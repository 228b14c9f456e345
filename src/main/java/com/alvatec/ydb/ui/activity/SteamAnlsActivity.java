/*
 * Shows steam readings for one monitor point as a summary table and a line chart, driven by the
 * chosen monitor, attribute, date and cycle. init wires the buttons and loadMonitors fetches the
 * monitor tree, then picks the first monitor, the first attribute and today as defaults. loadTable
 * and loadChart each make a SteamAnalysisApi request and hand the result to showTable or
 * showChart. The chart is drawn by a local HTML page in a WebView, so chart data is only requested
 * after that page finishes loading. Current choices live in the steamType and cycle fields and in
 * view tags: monitorText holds the MonitorModel, attributeText the AttributeModel and tableView
 * the last SteamTableModel. The two dialogs and the date picker update that state and request both
 * views again.
 */
package com.alvatec.ydb.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.MonitorTreeApi;
import com.alvatec.ydb.api.SteamAnalysisApi;
import com.alvatec.ydb.model.AccumulatedModel;
import com.alvatec.ydb.model.AttributeModel;
import com.alvatec.ydb.model.Cycle;
import com.alvatec.ydb.model.MonitorModel;
import com.alvatec.ydb.model.MonitorType;
import com.alvatec.ydb.model.PressureModel;
import com.alvatec.ydb.model.SteamTableModel;
import com.alvatec.ydb.model.SteamType;
import com.alvatec.ydb.model.TempModel;
import com.alvatec.ydb.response.AccumulatedResponse;
import com.alvatec.ydb.response.ISteam;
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

public class SteamAnlsActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.main_actionbar)
	private ActionBar actionBar;
	
	@ViewInject(R.id.empty_view)
	private EmptyView emptyView;
	
	@ViewInject(R.id.monitor_text)
	private TextView monitorText;
	
	@ViewInject(R.id.attribute_text)
	private TextView attributeText;
	
	@ViewInject(R.id.unit_text)
	private TextView unitText;
	
	@ViewInject(R.id.date_text)
	private TextView dateText;
	
	@ViewInject(R.id.chart_view)
	private WebView chartView;
	
	@ViewInject(R.id.table_view)
	private TableView tableView;
	
	/**
	 * Top-level monitor tree nodes, appended once by loadMonitors; the monitor dialog builds its
	 * tree from this list.
	 */
	private List<MonitorModel> monitors = new ArrayList<>();
	
	/**
	 * Picks which table columns and chart series are shown; the attribute dialog sets it, and the
	 * default matches the first entry of attributes.
	 */
	private SteamType steamType = SteamType.ACCUMULATED;
	
	/**
	 * Set from the date picker's mode; it drives the request period, formatTime's patterns and the
	 * picker's next mode.
	 */
	private Cycle cycle = Cycle.DAY;

	/**
	 * Anonymous ArrayList subclass filled in its initializer; the codes accumulated, temp and
	 * pressure are the strings the attribute dialog maps to SteamType values.
	 */
	private List<AttributeModel> attributes = new ArrayList<AttributeModel>() {
	{
		this.add(new AttributeModel("流量","accumulated","m³",null));
		this.add(new AttributeModel("温度","temp","℃",null));
		this.add(new AttributeModel("压力","pressure","MPa",null));
	}};
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void init(Bundle savedInstanceState) {
		actionBar.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.actionbar_bg));
		actionBar.setActionbarTitle(R.string.steam_anl);
		actionBar.getActionbarTitle().setTextColor(getResources().getColor(R.color.app_white));
		actionBar.setHomeAction(new SimpleActionBarItem(ActionBarItem.ItemType.Image,R.drawable.abs__ic_ab_back_holo_dark_am,new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		
		// The empty view hides its companion while showing a message, so content stays hidden
		// until loadMonitors succeeds.
		emptyView.setCompanionView(findViewById(R.id.empty_companion_view));
		
		findViewById(R.id.monitor_btn).setOnClickListener(this);
		findViewById(R.id.attribute_btn).setOnClickListener(this);
		findViewById(R.id.date_btn).setOnClickListener(this);
		
		loadMonitors(MonitorType.STEAM);
		
	}
	
	private void loadMonitors(MonitorType monitorType) {
		MonitorTreeApi.getInstance().loadMonitorTree(monitorType, new VolleyCallBack(){
			@Override
			public void onSuccess(Object data, String status, String raw) {
				// Unchecked cast: the callback's data is taken to be the parsed monitor list.
				List<MonitorModel> monitors = (List<MonitorModel>) data;
				// On no monitors the method returns before any tag is set, which is what makes
				// showAttributeDialog do nothing later.
				if(monitors == null || monitors.isEmpty()){
					emptyView.showMessage("暂无监测点");
					return ;
				}
				
				for(MonitorModel item : monitors){
					SteamAnlsActivity.this.monitors.add(item);
				}
				
				// The first top-level node becomes the default selection; its tag is what later
				// requests read the id from.
				final MonitorModel monitor = SteamAnlsActivity.this.monitors.get(0);
				monitorText.setText(monitor.getText());
				monitorText.setTag(monitor);
				
				attributeText.setText(attributes.get(0).getText());
				attributeText.setTag(attributes.get(0));
				unitText.setText(attributes.get(0).getText()+"("+attributes.get(0).getUnit()+")");
				
				// Today's string is both displayed and sent as the date, paired with the default
				// DAY cycle.
				final String today = DateUtils.getToday();
				dateText.setText(today);
				
				// The table can load at once, unlike the chart, which needs the HTML page first.
				loadTable(String.valueOf(monitor.getId()),today,steamType,cycle);

				chartView.getSettings().setJavaScriptEnabled(true);
				chartView.getSettings().setAllowFileAccess(true);
				// loadChart runs from onPageFinished so that createChart is defined in the page
				// before showChart calls it through a javascript: URL.
				chartView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url) {
						loadChart(String.valueOf(monitor.getId()),today,steamType,cycle);
					}
				});
				chartView.loadUrl("file:///android_asset/hchart/steam_anls_line_chart.html");
				
				emptyView.hideEmptyView();
			}
		});
		
	}
	
	/**
	 * The response is cast to ISteam; showChart picks the series by its concrete type.
	 */
	private void loadChart(String monitorId, String date, SteamType steamType, Cycle cycle) {
		SteamAnalysisApi.getInstance().loadSteamAnalysis(monitorId, date, steamType, cycle,
				new VolleyCallBack(){
					@Override
					public void onSuccess(Object data, String status, String raw) {
						showChart((ISteam) data);
					}
		});
		
	}

	private void loadTable(String monitorId, String date, SteamType steamType, Cycle cycle) {
		SteamAnalysisApi.getInstance().loadSteamTable(
				monitorId, 
				date, 
				steamType, 
				cycle,
				new VolleyCallBack(){
					@Override
					public void onSuccess(Object data, String status, String raw) {
						showTable((SteamTableModel) data);
					}
				});
		
	}
	
	/**
	 * Builds a header row and a value row for the current steamType: two columns for flow, three
	 * for temperature or pressure. An empty server value becomes an empty string, so the cell
	 * shows only the unit suffix.
	 */
	private void showTable(SteamTableModel model) {
		final List<String[]> rows = new ArrayList<>();
		if(steamType == SteamType.ACCUMULATED){
			String total = TextUtils.isEmpty(model.getFlowData().getTotal()) ? "" : NumberUtils.formatNumber(model.getFlowData().getTotal(), 1);
			String price = TextUtils.isEmpty(model.getFlowData().getPrice()) ? "" : NumberUtils.formatNumber(model.getFlowData().getPrice(), 1);

			rows.add(new String[]{"流量","费用"});
			rows.add(new String[]{total + "m³", price + "元"});
		} else if(steamType == SteamType.TEMP){
			String cmaxTime = formatTime(cycle, model.getOtherData().getCmaxTime());
			String cavg = TextUtils.isEmpty(model.getOtherData().getCavg()) ? "" : NumberUtils.formatNumber(model.getOtherData().getCavg(), 1);
			String cmax = TextUtils.isEmpty(model.getOtherData().getCmax()) ? "" : NumberUtils.formatNumber(model.getOtherData().getCmax(), 1);

			rows.add(new String[]{"平均值","最大值","最大值时间"});
			rows.add(new String[]{cavg + "℃", cmax + "℃", cmaxTime});
		} else if(steamType == SteamType.PRESSURE){
			String pmaxTime = formatTime(cycle, model.getOtherData().getPmaxTime());
			String pavg = TextUtils.isEmpty(model.getOtherData().getPavg()) ? "" : NumberUtils.formatNumber(model.getOtherData().getPavg(), 1);
			String pmax = TextUtils.isEmpty(model.getOtherData().getPmax()) ? "" : NumberUtils.formatNumber(model.getOtherData().getPmax(), 1);

			rows.add(new String[]{"平均值","最大值","最大值时间"});
			rows.add(new String[]{pavg + "MPa", pmax + "MPa", pmaxTime});
		} 
		// The column count comes from the header row; with no rows, because steamType matched no
		// branch, it is 0.
		tableView.setAdapter(new TableAdapter(){
			@Override
			public int getRowCount() {
				return rows.size();
			}
			@Override
			public int getColumnCount() {
				return rows.size() > 0 ? rows.get(0).length : 0;
			}
			@Override
			public String[] getRow(int position) {
				return rows.get(position);
			}
			
		});
		// Kept so the attribute dialog can redraw the table for a new attribute straight away from
		// the last response.
		tableView.setTag(model);
	}

	/**
	 * Builds JavaScript array literals as text, e.g. two points give [ '08:00','09:00', ] and
	 * [1.5,2.0,]. A trailing comma in a JavaScript array literal adds no element.
	 */
	private void showChart(ISteam response) {
		StringBuffer xDatas = new StringBuffer("[");
		StringBuffer yDatas = new StringBuffer("[");
		StringBuffer names = new StringBuffer();
		// Stays 1 below six points; otherwise integer division by six, e.g. 24 points give 4 and
		// 31 points give 5.
		int skipInterval = 1;
		if(response instanceof AccumulatedResponse){
			List<AccumulatedModel> values = ((AccumulatedResponse) response).getValues();
			for(AccumulatedModel item : values){
				xDatas.append("'"+formatTime(cycle,item.getGetTime())+"',");
				yDatas.append(item.getAccumulated()+",");
			}
			names.append("'流量'");
			if(values.size() >= 6){
				skipInterval = values.size() / 6;
			}
		} else if(response instanceof TempResponse){
			List<TempModel> values = ((TempResponse) response).getValues();
			for(TempModel item : values){
				xDatas.append("'"+formatTime(cycle,item.getGetTime())+"',");
				yDatas.append(item.getTemp()+",");
			}
			names.append("'温度'");
			if(values.size() >= 6){
				skipInterval = values.size() / 6;
			}
		} else if(response instanceof PressureResponse){
			List<PressureModel> values = ((PressureResponse) response).getValues();
			for(PressureModel item : values){
				xDatas.append("'"+formatTime(cycle,item.getGetTime())+"',");
				yDatas.append(item.getPressure()+",");
			}
			names.append("'压力'");
			if(values.size() >= 6){
				skipInterval = values.size() / 6;
			}
		} 

		xDatas.append("]");
		yDatas.append("]");
		
		LogUtils.d("xDatas = "+xDatas);
		LogUtils.d("yDatas = "+yDatas);
		
		// Produces a call such as createChart('label',[...],[...],4); with the series name, x
		// labels, y values and skip interval in that order.
		chartView.loadUrl("javascript:createChart("+
					names + "," +
					xDatas + "," + 
					yDatas +","+
					skipInterval +
				");");
	}
	
	/**
	 * Parses the server time with a pattern chosen by cycle and reformats it for an axis label:
	 * DAY expects yyyyMMddHHmmss and yields HH:mm, MONTH expects yyyyMMdd and yields the day with
	 * a suffix, YEAR expects yyyyMM and yields the month with a suffix.
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(Cycle cycle,String time){
		try {
			switch (cycle) {
			case DAY:
				Date date = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).parse(time);
				return new SimpleDateFormat("HH:mm",Locale.CHINA).format(date);
			case MONTH:
				date = new SimpleDateFormat("yyyyMMdd",Locale.CHINA).parse(time);
				return new SimpleDateFormat("dd日",Locale.CHINA).format(date);
			case YEAR:
				date = new SimpleDateFormat("yyyyMM",Locale.CHINA).parse(time);
				return new SimpleDateFormat("MM月",Locale.CHINA).format(date);
			default:break;
			}
		} catch (Exception e) {
		}
		// Reached on a parse failure, on a null cycle (switch throws and the catch swallows it) or
		// on an unlisted cycle.
		return null;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_steam_anl;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.monitor_btn:
			showMonitorDialog();
			break;
		case R.id.attribute_btn:
			showAttributeDialog();
			break;
		case R.id.date_btn:
			showDatePicker();
			break;
		}
	}
	
	public void showAttributeDialog(){
		// The attribute is set once the monitors have loaded; before that, or with none, there is
		// nothing to choose it for.
		if(attributeText.getTag() == null){
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(context,R.style.BottomDialog).create();
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.layout_select_dialog);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogAnim);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// One plain item per attribute; the current one is checked by comparing codes, not object
		// identity.
		final SelectItem rootItem = SelectItem.createRoot();
		for(AttributeModel item : attributes){
			SelectItem selectItem = new SelectItem(item.getText()).setItemView(new PlainItemView(this));
			selectItem.setData(item);
			// attributeText is tagged, as checked above: the monitors have loaded.
			AttributeModel tag = (AttributeModel) attributeText.getTag();
			if(TextUtils.equals(item.getCode(), tag.getCode())){
				selectItem.setChecked(true);
			}
			rootItem.addChildren(selectItem);
		}
		
		final SelectDialog selectDialog = new SelectDialog(this, rootItem);
		// Single choice with checkboxes, so at most the first selected item matters below.
		selectDialog.setMultiSelect(false);
		selectDialog.setShowCheckbox(true);
		
		ViewGroup selectViewWrapper = (ViewGroup) window.findViewById(R.id.select_view_wrapper);
		selectViewWrapper.addView(selectDialog.getView());
		
		window.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<SelectItem> selectedItems = selectDialog.getSelectedItems();
						if(selectedItems != null && !selectedItems.isEmpty()){
							SelectItem item = selectedItems.get(0);
							AttributeModel model = (AttributeModel) item.getData();
							
							attributeText.setText(model.getText());
							attributeText.setTag(model);
							unitText.setText(model.getText()+"("+model.getUnit()+")");
							
							// An unrecognised code leaves steamType as it was, while the labels
							// still change.
							if(TextUtils.equals(model.getCode(), "accumulated")){
								steamType = SteamType.ACCUMULATED;
							}else if(TextUtils.equals(model.getCode(), "temp")){
								steamType = SteamType.TEMP;
							}else if(TextUtils.equals(model.getCode(), "pressure")){
								steamType = SteamType.PRESSURE;
							}
							
							// Redraws at once from the cached model, which carries both flow and
							// other data, before fresh data for the new attribute arrives.
							SteamTableModel table = (SteamTableModel) tableView.getTag();
							// the table is only tagged once its first load has arrived
							if(table != null){
								showTable(table);
							}
							
							MonitorModel monitor = (MonitorModel) monitorText.getTag();
							
							String date = dateText.getText().toString();
							// Both views are requested again with the date text as shown and the
							// current cycle.
							loadTable(String.valueOf(monitor != null ? monitor.getId() : ""), date, steamType, cycle);
							loadChart(String.valueOf(monitor != null ? monitor.getId() : ""), date, steamType, cycle);
						}
						dialog.dismiss();
					}
				});

		window.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * The parse pattern and picker mode follow cycle, so the date text, written in that cycle's
	 * pattern, parses back into the picker. DAY keeps the yyyy-MM-dd defaults, which is why its
	 * branch is empty.
	 */
	private void showDatePicker() {
		final StringBuffer pattern = new StringBuffer("yyyy-MM-dd");
		DatePickerFragment.DateMode dateMode = DatePickerFragment.DateMode.YEAR_MONTH_DAY;
		if(cycle == Cycle.DAY){
		}else if(cycle == Cycle.MONTH){
			pattern.delete(0, pattern.length());
			pattern.append("yyyy-MM");
			dateMode = DatePickerFragment.DateMode.YEAR_MONTH;
		}else if(cycle == Cycle.YEAR){
			pattern.delete(0, pattern.length());
			pattern.append("yyyy");
			dateMode = DatePickerFragment.DateMode.YEAR;
		}
		
		final DatePickerFragment picker = DatePickerFragment.newInstance(dateMode,DateUtils.parseDate(dateText.getText().toString(), pattern.toString()));
		picker.show(getSupportFragmentManager(), "datePickerDialog");
		picker.setOnDateSetListener(
				new DatePickerFragment.OnDateSetListener() {
					@Override
					public void onDateSet(int year, int month, int day, int hour, int minute) {
						// Starts from the current time and overwrites only year, month and day;
						// month goes straight into Calendar.MONTH, which counts from 0.
						Calendar selectedDate = Calendar.getInstance();
						selectedDate.set(Calendar.YEAR, year);
						selectedDate.set(Calendar.MONTH, month);
						selectedDate.set(Calendar.DAY_OF_MONTH, day);
						final StringBuffer date = new StringBuffer();
						// Cycle comes from the picker's mode when the date is set, not the mode it
						// was opened with. The text is then written in that cycle's pattern, which
						// keeps the next showDatePicker parse consistent.
						if(picker.getMode() == DatePickerFragment.DateMode.YEAR_MONTH_DAY){
							cycle = Cycle.DAY;
							date.append(DateUtils.formatDate(selectedDate.getTime(),"yyyy-MM-dd"));
						}else if(picker.getMode() == DatePickerFragment.DateMode.YEAR_MONTH){
							cycle = Cycle.MONTH;
							date.append(DateUtils.formatDate(selectedDate.getTime(),"yyyy-MM"));
						}else if(picker.getMode() == DatePickerFragment.DateMode.YEAR){
							cycle = Cycle.YEAR;
							date.append(DateUtils.formatDate(selectedDate.getTime(),"yyyy"));
						}
						dateText.setText(date.toString());
						MonitorModel monitor = (MonitorModel) monitorText.getTag();
						// Both views reload with the new date and cycle but keep the current
						// steamType.
						loadTable(String.valueOf(monitor != null ? monitor.getId() : ""), date.toString(), steamType, cycle);
						loadChart(String.valueOf(monitor != null ? monitor.getId() : ""), date.toString(), steamType, cycle);
					}
				});
	}
	
	public void showMonitorDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(context,R.style.BottomDialog).create();
		dialog.show();
		
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.layout_select_dialog);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogAnim);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		final SelectItem rootItem = SelectItem.createRoot();
		// Mirrors the whole monitor tree into selectable nodes, checking the current monitor.
		this.addMonitorNodes(rootItem,monitors);
		
		final SelectDialog selectDialog = new SelectDialog(this, rootItem);
		selectDialog.setMultiSelect(false);
		selectDialog.setShowCheckbox(true);
		selectDialog.setStyle(2131755503);
		
		ViewGroup selectViewWrapper = (ViewGroup) window.findViewById(R.id.select_view_wrapper);
		selectViewWrapper.addView(selectDialog.getView());
		
		window.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final List<SelectItem> selectedItems = selectDialog.getSelectedItems();
						if(selectedItems != null && !selectedItems.isEmpty()){
							final SelectItem selectedItem = selectedItems.get(0);
							MonitorModel currentMonitor = (MonitorModel) monitorText.getTag();
							MonitorModel selectedMonitor = (MonitorModel) selectedItem.getData();
							// The label falls back to an empty string when the item carries no
							// monitor.
							String selectText = selectedMonitor != null ? selectedMonitor.getText() : "";
							String date = dateText.getText().toString();
							// Reloads only when the selected monitor differs from the current one.
							// Choosing the same monitor again makes no request.
							if(currentMonitor == null || selectedMonitor.getId() != currentMonitor.getId()){
								monitorText.setText(selectText);
								monitorText.setTag(selectedMonitor);
								loadTable(String.valueOf(selectedMonitor.getId()), date, steamType, cycle);
								loadChart(String.valueOf(selectedMonitor.getId()), date, steamType, cycle);
							}
						}
						dialog.dismiss();
					}
				});

		window.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * Depth-first copy of the monitor tree: each node gets an expandable view and its monitor as
	 * data. Its children are added before it is attached to its parent. A node is checked when its
	 * id equals that of the monitor tagged on monitorText.
	 */
	private void addMonitorNodes(SelectItem parent, List<MonitorModel> monitors){
		for(MonitorModel item : monitors){
			SelectItem selectItem = new SelectItem(item.getText()).setItemView(new ExpandableItemView(this));
			selectItem.setData(item);
			MonitorModel tag = (MonitorModel) monitorText.getTag();
			if(item.getId() == tag.getId()){
				selectItem.setChecked(true);
			}
			if(item.hasChildren()){
				this.addMonitorNodes(selectItem, item.getChildren());
			}
			parent.addChildren(selectItem);
		}
	}
}
