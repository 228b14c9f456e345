/*
 * Runs the water, gas and steam analysis screens, reached from the analysis tab, and checks their
 * table and line chart after each change of monitor, attribute or date. A Screen holds a screen's
 * list row and thirteen view ids in a fixed order, so open, choose, rows and runScreen can drive
 * any of the three screens by index alone. Each change is checked against the table rows and the
 * javascript:createChart URL the screen loads into its WebView: chart parses that URL and
 * assertMax compares it with the table. table.getTag() marks a reload, because a test saves the
 * tag and waits until it changes. The static signedIn flag makes only the first start of this
 * class go through login.
 */
package com.alvatec.ydb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alvatec.ydb.ui.activity.GasAnlsActivity;
import com.alvatec.ydb.ui.activity.MainActivity;
import com.alvatec.ydb.ui.activity.SteamAnlsActivity;
import com.alvatec.ydb.ui.activity.WaterAnlsActivity;
import com.alvatec.ydb.ui.date.DatePickerFragment;
import com.alvatec.ydb.ui.fragment.AnalysisListFragment;
import com.alvatec.ydb.ui.wheel.WheelView;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The water, gas and steam analysis screens, opened from the analysis tab, with their
 * monitor, attribute and date choices, table and line chart.
 */
public class ResourceAnalysisJobsTest extends AppTestBase {

    /** A screen's list row, class and view ids. */
    private static final class Screen {
        /**
         * This is the screen's position in the analysis tab's list.
         */
        final int row;
        final Class<? extends Activity> type;
        /**
         * Indices 0 to 2 are the monitor, attribute and date openers; 3 to 6 are the monitor,
         * attribute, unit and date texts; 7 to 10 are the table, chart, empty view and content; 11
         * and 12 are the select dialog's box and its ok button.
         */
        final int[] id;

        /**
         * ids: monitor row, attribute row, date row; monitor, attribute, unit, date text; table,
         * chart, empty view, content; the select dialog's box and ok button
         */
        Screen(int row, Class<? extends Activity> type, int... id) {
            this.row = row;
            this.type = type;
            this.id = id;
        }
    }

    /**
     * The three screens sit at rows 3, 4 and 5 of the analysis list, and each names the same roles
     * with its own view ids.
     */
    private static final Screen WATER = new Screen(3, WaterAnlsActivity.class, R.id.id_monitor_select_layout,
            R.id.id_monitor_attribute_layout, R.id.id_date_layout, R.id.id_monitor_select_text,
            R.id.id_monitor_attribute_text, R.id.id_anls_water_title, R.id.id_change_date_text,
            R.id.id_anls_water_table, R.id.id_chart_view, R.id.id_emptyView, R.id.id_parent_layout,
            R.id.id_select_dialog_layout, R.id.id_ok_btn);
    private static final Screen GAS = new Screen(4, GasAnlsActivity.class, R.id.select_monitor_btn,
            R.id.select_attribute_btn, R.id.select_date_btn, R.id.monitor_tree, R.id.monitor_attribute,
            R.id.monitor_unit, R.id.monitor_search_time, R.id.gas_table, R.id.gas_chart, R.id.empty_view,
            R.id.company_content, R.id.select_monitor_tree, R.id.confirm_btn);
    private static final Screen STEAM = new Screen(5, SteamAnlsActivity.class, R.id.monitor_btn,
            R.id.attribute_btn, R.id.date_btn, R.id.monitor_text, R.id.attribute_text, R.id.unit_text,
            R.id.date_text, R.id.table_view, R.id.chart_view, R.id.empty_view, R.id.empty_companion_view,
            R.id.select_view_wrapper, R.id.btn_ok);

    /**
     * The flag is static, so it is shared by every test of this class.
     */
    private static boolean signedIn;
    /**
     * The pattern captures the legend, the x labels, the y values and the label step. For example,
     * "javascript:createChart('x',['08:00','09:00'],[1.5,2.0],1);" gives x, '08:00','09:00',
     * 1.5,2.0 and 1.
     */
    private static final Pattern CALL = Pattern.compile("javascript:createChart\\('(.*)',\\[(.*)\\],\\[(.*)\\],(\\d+)\\);");
    /** The x labels per cycle (day, month, year) and the date text the picker writes. */
    private static final String[] LABEL = {"\\d\\d:\\d\\d", "\\d\\d日", "\\d\\d月"};
    /**
     * The formats take a Calendar: "%tF" gives year-month-day, "%tY-%<tm" reuses the same argument
     * through "%<" for year-month, and "%tY" gives the year. The index is the cycle: 0 for day, 1
     * for month, 2 for year.
     */
    private static final String[] DATE = {"%tF", "%tY-%<tm", "%tY"};

    @Test
    public void waterByMonthFromTheTreeChild() throws Exception {
        // One mode click moves the picker from day to month, and "车间水表" is the child row picked in
        // the monitor dialog.
        runScreen(WATER, 1, "车间水表");
    }

    @Test
    public void gasByYear() throws Exception {
        runScreen(GAS, 2, null);
    }

    @Test
    public void steamByDay() throws Exception {
        // Three clicks wrap around (3 % 3 = 0), so the steam screen ends on the day cycle.
        runScreen(STEAM, 3, null);
    }

    /** With no monitor of its type, each screen shows "暂无监测点" in place of its content. */
    @Test
    public void emptyMonitorTreeShowsTheMessage() throws Exception {
        // Another data file is served for this test only, and the finally block restarts the
        // default server so later tests see the usual monitors.
        startServer("src/test/resources/no-monitors.json");
        try {
            MainActivity main = start();
            for (Screen s : Arrays.asList(WATER, GAS, STEAM)) {
                Activity a = open(main, s, false);
                TextView empty = a.findViewById(s.id[9]);
                await(() -> empty.getText().toString().equals("暂无监测点"));
                assertEquals(View.VISIBLE, empty.getVisibility());
                assertEquals(View.GONE, a.findViewById(s.id[10]).getVisibility());
            }
        } finally {
            startServer();
        }
    }

    /**
     * Offline from the screen's start the monitors never come and the attribute row opens nothing;
     * offline once they have come, the table fails and another attribute is still taken.
     */
    @Test
    public void attributeChoiceWithoutMonitorsOrWithoutTable() throws Exception {
        String online = System.getProperty("http.proxyPort");
        try {
            for (Screen s : Arrays.asList(WATER, GAS, STEAM)) {
                MainActivity main = start();
                // Setting http.proxyPort to deadPort() takes the screen offline before it opens.
                System.setProperty("http.proxyPort", deadPort());
                ShadowToast.reset();
                Activity withoutMonitors = open(main, s, false);
                awaitNetworkError(withoutMonitors, 0);
                withoutMonitors.findViewById(s.id[1]).performClick();
                // With no monitors loaded, clicking the attribute row opens nothing, so the
                // attribute text stays empty.
                assertEquals("", text(withoutMonitors, s.id[4]));

                System.setProperty("http.proxyPort", online);
                main = start();
                ShadowToast.reset();
                // Here the screen goes offline only once its monitor text (id 3) is set, so the
                // monitors arrive but the table load fails.
                Activity withoutTable = open(main, s, true);
                awaitNetworkError(withoutTable, s.id[3]);
                choose(withoutTable, s, s.id[1], 1);
                assertEquals("温度(℃)", text(withoutTable, s.id[5]));
                // The attribute choice still updates the unit text, while the table stays without
                // rows.
                assertEquals(0, ((ViewGroup) withoutTable.findViewById(s.id[7])).getChildCount());
                System.setProperty("http.proxyPort", online);
            }
        } finally {
            // The proxy port is restored even on failure, so later tests are not left offline.
            System.setProperty("http.proxyPort", online);
        }
    }

    /**
     * The screen's start (first monitor, flow, today), then pressure, then temperature, then the date picker
     * turned modeClicks times (day, month, year, day) onto one month ago, then the monitor dialog.
     */
    private void runScreen(Screen s, int modeClicks, String child) throws Exception {
        Activity activity = open(start(), s, false);
        ViewGroup table = activity.findViewById(s.id[7]);
        WebView web = activity.findViewById(s.id[8]);
        // The table is ready when it has two rows, a header and values; the first shown state is
        // the first monitor, flow and today's date.
        await(() -> table.getChildCount() == 2);
        assertEquals("流量", text(activity, s.id[4]));
        assertEquals("流量(m³)", text(activity, s.id[5]));
        assertTrue(text(activity, s.id[6]).matches("\\d{4}-\\d\\d-\\d\\d"));
        assertEquals("[流量, 费用]", cells(table, 0).toString());
        assertEquals(View.GONE, activity.findViewById(s.id[9]).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(s.id[10]).getVisibility());
        String monitor = text(activity, s.id[3]);
        // The shadow WebView does not finish pages by itself, so the test fires onPageFinished
        // with the last URL, after which the screen is expected to send its createChart call.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        List<String[]> chart = chart(web, "流量", 0);
        double sum = 0;
        for (String y : chart.get(1)) {
            sum += Double.parseDouble(y);
        }
        // The table's flow total must equal the sum of the chart values within 0.1 once "m³" is
        // stripped; for example, values 1.2 and 3.4 must match "4.6m³".
        assertEquals(sum, Double.parseDouble(cells(table, 1).get(0).replace("m³", "")), 0.1);

        // pressure, in the MPa of its attribute: from the cached table first, then reloaded
        Object flow = table.getTag();
        // Loading about:blank first means chart can only match a createChart URL loaded after the
        // change, not the earlier one.
        web.loadUrl("about:blank");
        choose(activity, s, s.id[1], 2);
        assertEquals("压力(MPa)", text(activity, s.id[5]));
        assertTrue(cells(table, 1).toString(), cells(table, 1).get(0).matches("[\\d.]+MPa"));
        // The table first shows cached values; the new tag means the reload has replaced them.
        await(() -> table.getTag() != flow);
        chart(web, "压力", 0);

        // temperature: average, maximum and its time, from the cached table first, then reloaded
        Object cached = table.getTag();
        web.loadUrl("about:blank");
        choose(activity, s, s.id[1], 1);
        assertEquals("温度(℃)", text(activity, s.id[5]));
        assertEquals("[平均值, 最大值, 最大值时间]", cells(table, 0).toString());
        await(() -> table.getTag() != cached);
        chart = chart(web, "温度", 0);
        assertMax(table, chart, 0);

        // the date picker: mode button modeClicks times, wheels on one month ago, confirm
        int cycle = modeClicks % 3;
        Calendar ago = Calendar.getInstance();
        ago.add(Calendar.MONTH, -1);
        activity.findViewById(s.id[2]).performClick();
        await(() -> picker(activity) != null && picker(activity).getDialog() != null);
        Dialog picker = picker(activity).getDialog();
        for (int i = 0; i < modeClicks; i++) {
            picker.findViewById(R.id.button3).performClick();
        }
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(ago.get(Calendar.YEAR) - 1900);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(ago.get(Calendar.MONTH));
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(ago.get(Calendar.DAY_OF_MONTH) - 1);
        Object before = table.getTag();
        web.loadUrl("about:blank");
        // button2 confirms the picker, and the date text must then read in the cycle's format,
        // such as year-month for the month cycle.
        picker.findViewById(R.id.button2).performClick();
        assertEquals(String.format(DATE[cycle], ago), text(activity, s.id[6]));
        await(() -> table.getTag() != before);
        chart = chart(web, "温度", cycle);
        int points = chart.get(0).length;
        if (cycle == 0) {
            // A day has 8 points, a month has one point per day, and a year has no fixed count
            // here.
            assertEquals(8, points);
        } else if (cycle == 1) {
            // Calendar months start at 0 while YearMonth months start at 1, so for example
            // Calendar.MONTH 2 in 2024 becomes YearMonth.of(2024, 3), which has 31 points.
            assertEquals(YearMonth.of(ago.get(Calendar.YEAR), ago.get(Calendar.MONTH) + 1).lengthOfMonth(), points);
        }
        assertMax(table, chart, cycle);

        // the monitor dialog: the current monitor is checked; a tap on a parent row expands it
        List<View> rows = choose(activity, s, s.id[0], -1);
        assertEquals(monitor, ((TextView) rows.get(0).findViewById(R.id.select_item_label)).getText().toString());
        assertTrue(((CheckBox) rows.get(0).findViewById(R.id.select_item_checkbox)).isChecked());
        rows.get(0).performClick();
        // Expanding a parent rebuilds the list, so the rows are read again from the newest dialog.
        rows = rows(ShadowDialog.getLatestDialog(), s);
        if (child == null) {
            // Without a child the monitor has only its own row, and the dialog is left open.
            assertEquals(1, rows.size());
            return;
        }
        rows.get(1).performClick();
        Object old = table.getTag();
        web.loadUrl("about:blank");
        ShadowDialog.getLatestDialog().findViewById(s.id[12]).performClick();
        assertEquals(child, text(activity, s.id[3]));
        await(() -> table.getTag() != old);
        chart(web, "温度", cycle);
    }

    /** The app's start: the login screen the first time, then the stored user's token. */
    private static MainActivity start() {
        // After the first start, launching MainActivity directly relies on the user stored by that
        // first sign-in.
        MainActivity main = signedIn ? (MainActivity) launch(MainActivity.class) : signIn("demo", "123456");
        signedIn = true;
        return main;
    }

    /**
     * The analysis tab of the main screen, then the screen's row; offline, the network goes down
     * once the screen has its monitor (nextGoingOffline).
     */
    private static Activity open(MainActivity main, Screen s, boolean offline) throws Exception {
        main.findViewById(R.id.discover_tab).performClick();
        ListView[] list = new ListView[1];
        // The list exists only once the AnalysisListFragment has a view, so the test waits for it.
        // The array lets the lambda hand the list out.
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof AnalysisListFragment && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.list);
                }
            }
            return list[0] != null;
        });
        list[0].performItemClick(null, s.row, s.row);
        // When offline is set, the network is cut once the monitor text (id 3) is set; otherwise
        // the screen opens normally.
        return offline ? nextGoingOffline(main, s.type, s.id[3]) : next(main, s.type);
    }

    /** Opens a select dialog with the row that shows it; taps row index, if any, and confirms. */
    private static List<View> choose(Activity a, Screen s, int opener, int index) {
        a.findViewById(opener).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        List<View> rows = rows(d, s);
        // A negative index skips the tap and the confirm, leaving the dialog open.
        if (index >= 0) {
            rows.get(index).performClick();
            d.findViewById(s.id[12]).performClick();
        }
        return rows;
    }

    private static List<View> rows(Dialog d, Screen s) {
        // The rows sit two levels inside the dialog's box: in the first child of its first child.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) d.findViewById(s.id[11])).getChildAt(0)).getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static DatePickerFragment picker(Activity a) {
        // The picker is found only by the fragment tag "datePickerDialog".
        return (DatePickerFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("datePickerDialog");
    }

    /**
     * Waits for the createChart call and checks it: the legend, one label per value in the cycle's
     * format, and a label step that shows about six labels. Gives the labels and the values.
     */
    private static List<String[]> chart(WebView web, String legend, int cycle) {
        await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:createChart"));
        Matcher m = CALL.matcher(shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl(), m.matches());
        assertEquals(legend, m.group(1));
        // Empty groups become empty arrays, because splitting an empty string would give one empty
        // label. The quotes are removed from the labels only.
        String[] x = m.group(2).isEmpty() ? new String[0] : m.group(2).replace("'", "").split(",");
        String[] y = m.group(3).isEmpty() ? new String[0] : m.group(3).split(",");
        assertTrue(x.length > 0);
        assertEquals(x.length, y.length);
        for (String label : x) {
            assertTrue(label, label.matches(LABEL[cycle]));
        }
        // The label step is a sixth of the label count, rounded down, when there are at least 6
        // labels, and 1 otherwise; for example, 31 labels give 5 and 4 labels give 1.
        assertEquals(x.length >= 6 ? x.length / 6 : 1, Integer.parseInt(m.group(4)));
        return Arrays.asList(x, y);
    }

    /**
     * The table's maximum and its time, in the cycle's format, against the chart: by day the time
     * of the highest value; by month or year the first label, because both day profiles of each
     * monitor in the sample data reach the same highest temperature, first in the period's first
     * readings.
     */
    private static void assertMax(ViewGroup table, List<String[]> chart, int cycle) {
        List<String> row = cells(table, 1);
        // Row 1 holds the average, the maximum and the maximum's time. The maximum is read with
        // "℃" removed.
        double max = Double.parseDouble(row.get(1).replace("℃", ""));
        int at = 0;
        for (int i = 0; i < chart.get(1).length; i++) {
            double y = Double.parseDouble(chart.get(1)[i]);
            // The 0.05 margin allows for the table showing a rounded maximum.
            assertTrue(y <= max + 0.05);
            // The index moves only in the day cycle and only on a strictly higher value, so ties
            // keep the earliest label; for example, values 20, 23 and 23 give index 1. In the
            // other cycles it stays 0.
            at = cycle == 0 && y > Double.parseDouble(chart.get(1)[at]) ? i : at;
        }
        assertEquals(chart.get(0)[at], row.get(2));
    }

    private static List<String> cells(ViewGroup table, int row) {
        TableRow r = (TableRow) table.getChildAt(row);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++) {
            // Every cell must be a TextView, or the cast fails.
            out.add(((TextView) r.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
