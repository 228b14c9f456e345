/*
 * Draws a cost chart for one day, month or year in a WebView page from the app's assets, and shows
 * the summed totals as text. The fields cycle and currentDate hold the period shown, and
 * currentDate's format follows cycle: yyyy-MM-dd, yyyy-MM or yyyy. The first load starts once the
 * chart page has finished loading; later loads start from the date picker. Each answer from
 * CostRequester goes to renderChart, which turns the four series into JavaScript array literals
 * and calls the page's createChart function.
 */
package com.alvatec.ydb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alvatec.ydb.R;
import com.alvatec.ydb.api.CostRequester;
import com.alvatec.ydb.model.CostChartModel;
import com.alvatec.ydb.model.CostChartModel.ChartModel;
import com.alvatec.ydb.model.Cycle;
import com.alvatec.ydb.ui.BaseActivity;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.actionbar.ActionBarItem;
import com.alvatec.ydb.ui.actionbar.SimpleActionBarItem;
import com.alvatec.ydb.ui.date.DatePickerFragment;
import com.alvatec.ydb.util.DateUtils;
import com.alvatec.ydb.util.NumberUtils;
import com.alvatec.ydb.volley.VolleyCallBack;

import java.util.Calendar;
import java.util.List;

public class CostAnlsActivity extends BaseActivity{
	
	@ViewInject(R.id.actionbar)
	private ActionBar actionBar;
	@ViewInject(R.id.webview)
	private WebView webView;
	
	/**
	 * Starts on today's date in day mode. The date picker is the only place these two fields
	 * change, and they always change together.
	 */
	private Cycle cycle = Cycle.DAY;
	private String currentDate = DateUtils.getToday();

	@Override
	public void init(Bundle savedInstanceState) {
		actionBar.setActionbarTitle("费用分析("+currentDate+")");
		actionBar.getChildAt(0).setBackgroundColor(
				getResources().getColor(
						R.color.dashboard_background_color));
		actionBar.setHomeAction(new SimpleActionBarItem(ActionBarItem.ItemType.Image,
				R.drawable.button_back, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}));
		actionBar.addAction(new SimpleActionBarItem(ActionBarItem.ItemType.Image,
				R.mipmap.cost_anls_cal, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDatePicker();
					}
				}));
		
		webView.getSettings().setJavaScriptEnabled(true);  
		webView.getSettings().setAllowFileAccess(true);  
		
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
            	// Waiting for onPageFinished means createChart is defined before the first call to
            	// it; the field values are read at that moment.
            	loadCostData(cycle,currentDate);
            }
        });
        
        // 加载本地的图表页面
        webView.loadUrl("file:///android_asset/hchart/cost_anls_bar_chart.html");
		      
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_cost_anls;
	}
	
	private void showDatePicker() {
		// currentDate is parsed with the pattern for the current cycle, so the picker opens on the
		// period shown; in MONTH mode, for example, a yyyy-MM text opens a year-and-month picker.
		StringBuffer pattern = new StringBuffer("yyyy-MM-dd");
		DatePickerFragment.DateMode mode = DatePickerFragment.DateMode.YEAR_MONTH_DAY;
		if (cycle != Cycle.DAY) {
			if (cycle == Cycle.MONTH) {
				pattern.delete(0, pattern.length());
				pattern.append("yyyy-MM");
				mode = DatePickerFragment.DateMode.YEAR_MONTH;
			} else if (cycle == Cycle.YEAR) {
				pattern.delete(0, pattern.length());
				pattern.append("yyyy");
				mode = DatePickerFragment.DateMode.YEAR;
			}
		}
		// 弹出日期选择框
		final DatePickerFragment datePicker = DatePickerFragment.newInstance(
				mode, DateUtils.parseDate(currentDate, pattern.toString()));
		datePicker.show(getSupportFragmentManager(), "datePickerDialog");
		datePicker.setOnDateSetListener(new DatePickerFragment.OnDateSetListener() {
		
			@Override
			public void onDateSet(int year, int monthOfYear, int dayOfMonth,int hourOfDay, int minute) {
				// Only year, month and day are set on a Calendar for now. The other fields do not
				// matter, since the chosen pattern prints nothing finer than the day.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				StringBuffer sb = new StringBuffer();
				// The cycle and the date text both come from the picker's mode at the moment a
				// date is set; the title and the chart are then refreshed to match.
				if (datePicker.getMode() == DatePickerFragment.DateMode.YEAR_MONTH_DAY) {
					cycle = Cycle.DAY;
					sb.append(DateUtils.formatDate(cal.getTime(),"yyyy-MM-dd"));
				} else if (datePicker.getMode() == DatePickerFragment.DateMode.YEAR_MONTH) {
					cycle = Cycle.MONTH;
					sb.append(DateUtils.formatDate(cal.getTime(),"yyyy-MM"));
				} else if (datePicker.getMode() == DatePickerFragment.DateMode.YEAR) {
					cycle = Cycle.YEAR;
					sb.append(DateUtils.formatDate(cal.getTime(),"yyyy"));
				}
				currentDate = sb.toString();
				actionBar.setActionbarTitle("费用分析(" + currentDate + ")");
				loadCostData(cycle, currentDate);
			}
		});
	}
	
	/**
	 * renderChart reads the field cycle for its labels, not this parameter. An answer is drawn only
	 * while its date is still the one shown (the date text also tells the cycle), so both agree;
	 * a late answer for an earlier choice is dropped.
	 */
	private void loadCostData(Cycle cycle, final String date) {
        CostRequester.getInstance().requestCost(cycle, date, new VolleyCallBack<CostChartModel>(){
			@Override
			public void onSuccess(CostChartModel data, String status,
					String raw) {
				handleCostData(data, status, raw);
			}
			public void handleCostData(CostChartModel costChartData,
					String status, String raw) {
				if (TextUtils.equals(date, currentDate)) {
					renderChart(costChartData);
				}
			}
        });
	}
	
	
	private void renderChart(CostChartModel chartData){	
		// Each buffer grows into a JavaScript array literal. Labels are built from the power
		// series alone.
		StringBuffer labelsChartData = new StringBuffer("[");  
		StringBuffer powersChartData = new StringBuffer("[");  
		StringBuffer watersChartData = new StringBuffer("[");  
		StringBuffer gasesChartData = new StringBuffer("[");  
		StringBuffer steamsChartData = new StringBuffer("[");  
		
		double powerTotalCost = 0;
		double waterTotalCost = 0;
		double gasTotalCost = 0;
		double steamTotalCost = 0;
		/*处理电*/
		List<ChartModel> powers = chartData.getPower();
		for (ChartModel m : powers) {
			// Each value text goes through Double.valueOf, so a non-numeric value throws
			// NumberFormatException and nothing is drawn.
			double powerValue = Double.valueOf(m.getValue());
			powerTotalCost += powerValue;
			// The escaped time text gets the suffix 时, 日 or 月 for day, month or year, inside
			// single quotes; a time of 08 in day mode gives the label '08时'.
			if (cycle == Cycle.DAY) {
				labelsChartData.append("'");
				labelsChartData.append(escapeJsString(m.getTime()) + "时");
				labelsChartData.append("'");
				labelsChartData.append(",");
			} else if (cycle == Cycle.MONTH) {
				labelsChartData.append("'");
				labelsChartData.append(escapeJsString(m.getTime()) + "日");
				labelsChartData.append("'");
				labelsChartData.append(",");
			} else if (cycle == Cycle.YEAR) {
				labelsChartData.append("'");
				labelsChartData.append(escapeJsString(m.getTime()) + "月");
				labelsChartData.append("'");
				labelsChartData.append(",");
			}
			// Every value is followed by a comma, so a series reads like [1.5,2.0,]. A single
			// trailing comma in a JavaScript array literal adds no element, so that array has two
			// entries.
			powersChartData.append(powerValue);
			powersChartData.append(",");
		}
		/*处理水*/
		List<ChartModel> waters = chartData.getWater();
		for (ChartModel m : waters) {
			double waterValue = Double.valueOf(m.getValue());
			waterTotalCost += waterValue;
			watersChartData.append(waterValue);
			watersChartData.append(",");
		}
		
		/*处理燃气*/
		List<ChartModel> gases = chartData.getGas();
		for (ChartModel m : gases) {
			double gasValue = Double.valueOf(m.getValue());
			gasTotalCost += gasValue;
			gasesChartData.append(gasValue);
			gasesChartData.append(",");
		}
		
		List<ChartModel> steams = chartData.getSteam();
		for (ChartModel m : steams) {
			double steamValue = Double.valueOf(m.getValue());
			steamTotalCost += steamValue;
			steamsChartData.append(steamValue);
			steamsChartData.append(",");
		}
		TextView totalCostView = (TextView) findViewById(R.id.chart_total_cost_view);
		// The total is the sum of the four series totals. Each shown figure goes through
		// NumberUtils.formatNumber with argument 1.
		totalCostView.setText(NumberUtils.formatNumber(String.valueOf(powerTotalCost+waterTotalCost+gasTotalCost+steamTotalCost), 1));
		TextView powerCostView = (TextView) findViewById(R.id.chart_power_cost_view);
		powerCostView.setText(NumberUtils.formatNumber(String.valueOf(powerTotalCost), 1));
		TextView waterCostView = (TextView) findViewById(R.id.chart_water_cost_view);
		waterCostView.setText(NumberUtils.formatNumber(String.valueOf(waterTotalCost), 1));
		TextView gasCostView = (TextView) findViewById(R.id.chart_gas_cost_view);
		gasCostView.setText(NumberUtils.formatNumber(String.valueOf(gasTotalCost), 1));
		TextView steamCostView = (TextView) findViewById(R.id.chart_steam_cost_view);
		steamCostView.setText(NumberUtils.formatNumber(String.valueOf(steamTotalCost), 1));
		labelsChartData.append("]");
		powersChartData.append("]");
		watersChartData.append("]");
		gasesChartData.append("]");
		steamsChartData.append("]");
		// interval is the power count divided by 6 with integer division once there are at least 6
		// points, and 1 otherwise: 24 points give 4, 31 give 5, 12 give 2, 5 give 1.
		int interval = 1;
		if (powers.size() >= 6){
			interval = powers.size()/6;
		}
		
		LogUtils.d("powers.size() = "+powers.size());
		LogUtils.d("interval = "+interval);
		
		LogUtils.d("labelsChartData = "+labelsChartData);
		LogUtils.d("powersChartData = "+powersChartData);
		LogUtils.d("watersChartData = "+watersChartData);
		LogUtils.d("gasesChartData = "+gasesChartData);
		LogUtils.d("steamsChartData = "+steamsChartData);
		
		// All five arrays and interval reach the page in one javascript: URL, in the order labels,
		// power, water, gas, steam, interval.
		webView.loadUrl("javascript:createChart(" + labelsChartData + ","+powersChartData+","+watersChartData+","+gasesChartData+","+steamsChartData+","+interval+");");  
	}

	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
