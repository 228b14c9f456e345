/*
 * Runs the analysis screens end to end under Robolectric, with AppTestBase's helpers, and each
 * test starts from the launch screen. main reaches MainActivity, analysisList opens the analysis
 * tab, and open taps a row and returns the screen it starts. Output is read from TableView cells,
 * text views and the javascript:createChart(...) url each screen loads into its WebView. chart and
 * chartAfter wait for that url, args parses its arguments as a JSON array, and strings turns one
 * array into text. pickDate drives the date picker, and row finds entries in select dialogs.
 */
package com.alvatec.ydb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alvatec.ydb.ui.activity.CostAnlsActivity;
import com.alvatec.ydb.ui.activity.ElectriccalAnlsActivity;
import com.alvatec.ydb.ui.activity.ElectricityAnlsActivity;
import com.alvatec.ydb.ui.activity.GasAnlsActivity;
import com.alvatec.ydb.ui.activity.LaunchActivity;
import com.alvatec.ydb.ui.activity.MainActivity;
import com.alvatec.ydb.ui.activity.SteamAnlsActivity;
import com.alvatec.ydb.ui.activity.WaterAnlsActivity;
import com.alvatec.ydb.ui.date.DatePickerFragment;
import com.alvatec.ydb.ui.fragment.AnalysisListFragment;
import com.alvatec.ydb.ui.table.TableView;
import com.alvatec.ydb.ui.wheel.WheelView;
import com.alvatec.ydb.util.NumberUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The analysis list and the cost, electrical and electricity screens, from the app's start. */
public class AnalysisJobsTest extends AppTestBase {

    /**
     * Chart pages come from the app's assets under hchart; chart matches the full url, this prefix
     * plus a page name.
     */
    private static final String PAGES = "file:///android_asset/hchart/";

    @Test
    public void theListOpensTheSixScreens() {
        MainActivity main = main();
        ListView list = analysisList(main);
        Class<?>[] screens = {CostAnlsActivity.class, ElectriccalAnlsActivity.class, ElectricityAnlsActivity.class,
                WaterAnlsActivity.class, GasAnlsActivity.class, SteamAnlsActivity.class};
        // The list must hold exactly the six rows the loop taps, in the order of screens.
        assertEquals(6, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // getView with no recycled view builds a fresh row, which is used both to read the
            // title and as the clicked view.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(main.getResources().getStringArray(R.array.analysis_titles)[i],
                    ((TextView) row.findViewById(R.id.title_text)).getText().toString());
            list.performItemClick(row, i, i);
            // getNextStartedActivity takes the intent off the queue, so each pass reads only the
            // intent its own click started.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void costShowsTotalsAndABarChartPerDayMonthAndYear() throws Exception {
        CostAnlsActivity cost = open(0, CostAnlsActivity.class);
        WebView web = cost.findViewById(R.id.webview);
        // By day, argument 0 holds the 24 hour labels, arguments 1 to 4 hold the four cost series,
        // and argument 5 holds the label step, 24 / 6 = 4.
        JsonArray day = args(chart(web, "cost_anls_bar_chart.html"));
        List<String> labels = strings(day.get(0));
        assertEquals(24, labels.size());
        assertEquals("0时", labels.get(0));
        assertEquals("23时", labels.get(23));
        assertEquals(4, day.get(5).getAsInt());
        // Each figure under the chart is the sum of its series, rounded half up to one decimal,
        // and the total is the sum of all four. A positive total shows that the day had data.
        double all = 0;
        int[] views = {R.id.chart_power_cost_view, R.id.chart_water_cost_view, R.id.chart_gas_cost_view, R.id.chart_steam_cost_view};
        for (int i = 0; i < 4; i++) {
            double sum = 0;
            for (String v : strings(day.get(i + 1))) {
                sum += Double.parseDouble(v);
            }
            all += sum;
            assertEquals(NumberUtils.formatNumber(String.valueOf(sum), 1), text(cost, views[i]));
        }
        assertEquals(NumberUtils.formatNumber(String.valueOf(all), 1), text(cost, R.id.chart_total_cost_view));
        assertTrue(all > 0);

        // the calendar action: by day -> by month
        ViewGroup actions = cost.findViewById(R.id.actionbar_actions);
        actions.getChildAt(0).performClick();
        JsonArray month = args(chartAfter(web, pickDate(cost, web, 1)));
        labels = strings(month.get(0));
        // By month there is one label per day of the month, and the step is the integer part of
        // days / 6, so 31 days give 5.
        int days = LocalDate.now().lengthOfMonth();
        assertEquals(days, labels.size());
        assertEquals("1日", labels.get(0));
        assertEquals(days + "日", labels.get(days - 1));
        assertEquals(days / 6, month.get(5).getAsInt());
        // The title carries the month as yyyy-MM, the first seven characters of the ISO date.
        assertEquals("费用分析(" + LocalDate.now().toString().substring(0, 7) + ")",
                text(cost, R.id.actionbar_title));

        // the picker opens by month: -> by year
        actions.getChildAt(0).performClick();
        JsonArray year = args(chartAfter(web, pickDate(cost, web, 1)));
        labels = strings(year.get(0));
        assertEquals(12, labels.size());
        assertEquals("12月", labels.get(11));
        // By year there are twelve month labels and a step of 12 / 6 = 2.
        assertEquals(2, year.get(5).getAsInt());
        assertEquals("费用分析(" + LocalDate.now().getYear() + ")", text(cost, R.id.actionbar_title));
    }

    @Test
    public void electricalShowsPhasesOfAMonitorByDayMonthAndYear() throws Exception {
        ElectriccalAnlsActivity el = open(1, ElectriccalAnlsActivity.class);
        TableView table = el.findViewById(R.id.table_view);
        WebView web = el.findViewById(R.id.web_view);
        // await polls until the table has its four rows, header included.
        await(() -> table.getChildCount() == 4);
        assertEquals("总配电室", text(el, R.id.device_name_view));
        assertEquals("负荷(kW)", text(el, R.id.unit_view));
        String[][] cells = cells(table);
        assertEquals("总负荷", cells[0][4]);
        // Row 3, column 4 holds a time of day as HH:mm.
        assertTrue(cells[3][4], cells[3][4].matches("\\d\\d:\\d\\d"));
        // By day, argument 0 holds the legend names, 1 the times, 2 one array of values per legend
        // entry with a value per time, and 3 the label step. The step is at least 1, so 5 points
        // give 1, not 0.
        JsonArray day = args(chart(web, "electrical_anls_line_chart.html"));
        assertEquals(List.of("总负荷"), strings(day.get(0)));
        List<String> times = strings(day.get(1));
        assertTrue(times.get(0), times.get(0).matches("\\d\\d:\\d\\d"));
        assertEquals(times.size(), strings(day.get(2).getAsJsonArray().get(0)).size());
        assertEquals(Math.max(1, times.size() / 6), day.get(3).getAsInt());

        // another monitor of the tree: table and chart reload for it
        el.findViewById(R.id.device_name_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // row searches below the match of each earlier label, so the second call finds the 2#办公楼
        // row listed after 总配电室.
        row(dialog, R.id.content_layout, "总配电室").performClick();
        row(dialog, R.id.content_layout, "总配电室", "2#办公楼").performClick();
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("2#办公楼", text(el, R.id.device_name_view));
        // chartAfter starts from the url loaded right after confirming, so it waits for a later
        // chart call, and its series must differ from the first monitor's.
        assertNotEquals(day.get(2), args(chartAfter(web, shadowOf(web).getLastLoadedUrl())).get(2));

        // two phases of the voltage group: the earlier choice (总负荷, another group) is cleared
        el.findViewById(R.id.attribute_layout).performClick();
        dialog = ShadowDialog.getLatestDialog();
        row(dialog, R.id.content_layout, "电压").performClick();
        row(dialog, R.id.content_layout, "电压", "A相").performClick();
        row(dialog, R.id.content_layout, "电压", "Uab相").performClick();
        // Taken before confirming, so chartAfter waits for the chart that the new choice brings.
        String before = shadowOf(web).getLastLoadedUrl();
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("电压(V)", text(el, R.id.unit_view));
        cells = cells(table);
        // With the voltage group the header has seven cells, and the last one is "Uca线".
        assertEquals(7, cells[0].length);
        assertEquals("Uca线", cells[0][6]);
        JsonArray volts = args(chartAfter(web, before));
        // The legend follows the two phases in the order they were tapped, with one series for
        // each.
        assertEquals(List.of("A相", "Uab相"), strings(volts.get(0)));
        assertEquals(2, strings(volts.get(2)).size());

        // by month: a point a day so far, dates MM-dd, times of maximum MM/dd HH:mm
        el.findViewById(R.id.date_layout).performClick();
        JsonArray month = args(chartAfter(web, pickDate(el, web, 1)));
        int today = LocalDate.now().getDayOfMonth();
        times = strings(month.get(1));
        assertEquals(today, times.size());
        // substring(5) of the ISO date is MM-dd, the form of each day's label.
        assertEquals(LocalDate.now().toString().substring(5), times.get(today - 1));
        assertEquals(Math.max(1, today / 6), month.get(3).getAsInt());
        // In the month view the table's times take the form MM/dd HH:mm.
        await(() -> cells(table)[3][1].matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertEquals(LocalDate.now().toString().substring(0, 7), text(el, R.id.date_view));

        // by year: a point a month so far, labelled MM
        el.findViewById(R.id.date_layout).performClick();
        JsonArray year = args(chartAfter(web, pickDate(el, web, 1)));
        times = strings(year.get(1));
        assertEquals(LocalDate.now().getMonthValue(), times.size());
        // Months are two-digit labels starting at "01", one for each month up to now.
        assertEquals("01", times.get(0));
    }

    @Test
    public void electricityShowsEnergyOrPriceByTariffBand() throws Exception {
        ElectricityAnlsActivity el = open(2, ElectricityAnlsActivity.class);
        TableView table = el.findViewById(R.id.electricity_anls_table_view);
        WebView web = el.findViewById(R.id.electricity_anls_chart_view);
        // The three rows are the band names, the energy per band and each band's share.
        await(() -> table.getChildCount() == 3);
        String[][] cells = cells(table);
        assertEquals("峰", cells[0][1]);
        assertEquals("电量(kW·h)", cells[1][0]);
        double ratios = 0;
        for (int i = 1; i <= 4; i++) {
            ratios += Double.parseDouble(cells[2][i]);
        }
        // The shares are rounded, so their sum only has to come within 0.3 of 100.
        assertEquals(100, ratios, 0.3);
        // pie slices peak, valley, flat, sharp; the table's columns peak, flat, valley, sharp
        JsonArray pie = args(chart(web, "electricity_anls_pie_chart.html")).get(0).getAsJsonArray();
        String[] names = {"峰电量", "谷电量", "平电量", "尖电量"};
        // columns maps pie slice i to its table column, so slice 1, 谷电量, goes to column 3.
        int[] columns = {1, 3, 2, 4};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], pie.get(i).getAsJsonObject().get("name").getAsString());
            // Pie values are rounded half up to one decimal before they are compared with the
            // table text.
            assertEquals(cells[1][columns[i]],
                    NumberUtils.formatNumber(pie.get(i).getAsJsonObject().get("y").getAsString(), 1));
        }

        // the price: table and pie redrawn without a new request
        el.findViewById(R.id.electricity_anls_select_attribute).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        row(dialog, R.id.dialog_select_view, "电费").performClick();
        dialog.findViewById(R.id.dialog_select_sure).performClick();
        assertEquals("电费(元)", text(el, R.id.electricity_anls_unit_view));
        assertEquals("峰电费", cells(table)[0][1]);
        pie = args(chart(web, "electricity_anls_pie_chart.html")).get(0).getAsJsonArray();
        assertEquals("尖电费", pie.get(3).getAsJsonObject().get("name").getAsString());

        // by month: a bar chart of the prices of each day so far
        el.findViewById(R.id.electricity_anls_select_date).performClick();
        // One mode click turns the picker from day to month, and the screen then loads the bar
        // chart page.
        pickDate(el, web, 1);
        JsonArray bars = args(chart(web, "electricity_anls_bar_chart.html"));
        int today = LocalDate.now().getDayOfMonth();
        List<String> dates = strings(bars.get(0));
        // There is one bar date per day so far, and the last one is today as MM-dd.
        assertEquals(today, dates.size());
        assertEquals(LocalDate.now().toString().substring(5), dates.get(today - 1));
        // today's bars: the prices of the pie, in the page's order peak, valley, flat, sharp
        for (int i = 0; i < 4; i++) {
            assertEquals(NumberUtils.formatNumber(pie.get(i).getAsJsonObject().get("y").getAsString(), 1),
                    strings(bars.get(i + 1)).get(today - 1));
        }
        assertEquals(Math.max(1, today / 6), bars.get(5).getAsInt());
        // The price chosen earlier still holds after the change of period.
        assertEquals("峰电费", cells(table)[0][1]);

        // by year: a bar a month
        el.findViewById(R.id.electricity_anls_select_date).performClick();
        // Another mode click goes from month to year.
        pickDate(el, web, 1);
        bars = args(chart(web, "electricity_anls_bar_chart.html"));
        dates = strings(bars.get(0));
        assertEquals(LocalDate.now().getMonthValue(), dates.size());
        assertEquals("01", dates.get(0));
        assertEquals(Math.max(1, dates.size() / 6), bars.get(5).getAsInt());

        // a day of 2000, without readings: the server's values are empty, the pie's slices null
        el.findViewById(R.id.electricity_anls_select_date).performClick();
        // From year mode one click goes back to day, so the modes run day, month, year, day. The
        // year wheel is set to index 2000 - 1900 = 100.
        pickDate(el, web, 1, 2000);
        pie = args(chart(web, "electricity_anls_pie_chart.html")).get(0).getAsJsonArray();
        for (int i = 0; i < 4; i++) {
            assertTrue(pie.get(i).getAsJsonObject().get("y").isJsonNull());
        }
    }

    /**
     * A switch of attribute redraws only what has come: nothing when the table and chart requests
     * after the monitor tree failed, and not the chart when that of a newly picked cycle failed.
     */
    @Test
    public void attributeSwitchesRedrawOnlyTheAnswersThatCame() throws Exception {
        // Saved so the finally block can bring the network back for the tests that follow, even
        // when an assertion fails.
        String online = System.getProperty("http.proxyPort");
        try {
            // The network goes down once the monitor view is set, so the table and chart requests
            // that follow fail.
            ElectricityAnlsActivity el = open(2, ElectricityAnlsActivity.class, R.id.electricity_anls_monitor_view);
            awaitNetworkError(el, R.id.electricity_anls_monitor_view);
            el.findViewById(R.id.electricity_anls_select_attribute).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            row(dialog, R.id.dialog_select_view, "电费").performClick();
            dialog.findViewById(R.id.dialog_select_sure).performClick();
            // The unit label changes at once, but with no answers the table stays empty.
            assertEquals("电费(元)", text(el, R.id.electricity_anls_unit_view));
            assertEquals(0, ((TableView) el.findViewById(R.id.electricity_anls_table_view)).getChildCount());

            // The network is back on for the next screen; nextGoingOffline takes it down again
            // after that screen sets its device name view.
            System.setProperty("http.proxyPort", online);
            // Clears the first screen's toasts before the second screen's error is awaited.
            ShadowToast.reset();
            ElectriccalAnlsActivity ec = open(1, ElectriccalAnlsActivity.class, R.id.device_name_view);
            awaitNetworkError(ec, R.id.device_name_view);
            ec.findViewById(R.id.attribute_layout).performClick();
            dialog = ShadowDialog.getLatestDialog();
            row(dialog, R.id.content_layout, "电压").performClick();
            row(dialog, R.id.content_layout, "电压", "A相").performClick();
            dialog.findViewById(R.id.confirm).performClick();
            assertEquals("电压(V)", text(ec, R.id.unit_view));
            // As before, the new attribute changes the unit while the table stays empty.
            assertEquals(0, ((TableView) ec.findViewById(R.id.table_view)).getChildCount());

            // by day, then a month picked with no network: the day's pie stays, the table turns
            System.setProperty("http.proxyPort", online);
            ElectricityAnlsActivity day = open(2, ElectricityAnlsActivity.class);
            TableView table = day.findViewById(R.id.electricity_anls_table_view);
            WebView web = day.findViewById(R.id.electricity_anls_chart_view);
            // Waits for the day's table and for the web view to carry a tag, which the screen
            // sets.
            await(() -> table.getChildCount() == 3 && web.getTag() != null);
            // deadPort makes every request from here on fail, so the month picked next gets no
            // answer.
            System.setProperty("http.proxyPort", deadPort());
            ShadowToast.reset();
            day.findViewById(R.id.electricity_anls_select_date).performClick();
            // pie is the url loaded before the month was confirmed, which is the day's pie chart
            // call.
            String pie = pickDate(day, web, 1);
            awaitNetworkError(day, R.id.electricity_anls_date_view);
            day.findViewById(R.id.electricity_anls_select_attribute).performClick();
            dialog = ShadowDialog.getLatestDialog();
            row(dialog, R.id.dialog_select_view, "电费").performClick();
            dialog.findViewById(R.id.dialog_select_sure).performClick();
            // The table is redrawn with price headers from the day's data.
            assertEquals("峰电费", cells(table)[0][1]);
            // The web view still holds the day's pie call, so no chart was made for the month that
            // failed.
            assertEquals(pie, shadowOf(web).getLastLoadedUrl());
        } finally {
            System.setProperty("http.proxyPort", online);
        }
    }

    /** With no electric monitor, both electric screens show "暂无监测点" in place of their content. */
    @Test
    public void electricScreensWithoutMonitorsSayNoMonitors() throws Exception {
        // Serves replies with no monitors; the finally block starts the default server again for
        // the other tests.
        startServer("src/test/resources/no-monitors.json");
        try {
            // For each screen, the empty view and the content it replaces.
            int[][] ids = {{R.id.empty_view, R.id.scroll_view},
                    {R.id.electricity_anls_empty_view, R.id.electricity_anls_content_view}};
            List<Class<? extends Activity>> screens = List.of(ElectriccalAnlsActivity.class, ElectricityAnlsActivity.class);
            for (int i = 0; i < 2; i++) {
                // Rows 1 and 2 of the list open the two electric screens.
                Activity screen = open(i + 1, screens.get(i));
                int[] id = ids[i];
                await(() -> "暂无监测点".equals(text(screen, id[0])));
                assertEquals(View.VISIBLE, screen.findViewById(id[0]).getVisibility());
                assertEquals(View.GONE, screen.findViewById(id[1]).getVisibility());
            }
        } finally {
            startServer();
        }
    }

    // ---------------------------------------------------------------------------------------

    /**
     * The app's start: the login screen, or, once a user has signed in (the app's database outlives
     * a test in this JVM), the main screen straight away.
     */
    private static MainActivity main() {
        // setup takes the launch activity through create, start and resume.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Runs the work the launch screen posts, up to two seconds ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A one-element array, so the await lambda can pass the intent out.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(launch).getNextStartedActivity()) != null);
        // If the launch screen started MainActivity, that intent is used to build it; otherwise
        // signIn takes over.
        return MainActivity.class.getName().equals(started[0].getComponent().getClassName())
                ? Robolectric.buildActivity(MainActivity.class, started[0]).setup().get() : signIn("demo", "123456");
    }

    /** From the app's start, opens the analysis tab and taps a row: the screen it starts, shown. */
    private static <T extends Activity> T open(int row, Class<T> type) throws Exception {
        // 0 means the network stays up.
        return open(row, type, 0);
    }

    /** As open; with a view id, the network goes down once the screen sets it (nextGoingOffline). */
    private static <T extends Activity> T open(int row, Class<T> type, int offlineAfter) throws Exception {
        MainActivity main = main();
        ListView list = analysisList(main);
        // Taps the row through a freshly built row view, with position and id both equal to row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return offlineAfter == 0 ? next(main, type) : nextGoingOffline(main, type, offlineAfter);
    }

    private static ListView analysisList(MainActivity main) {
        // The discover tab holds the analysis list; the wait ends once an AnalysisListFragment has
        // a view.
        main.findViewById(R.id.discover_tab).performClick();
        Fragment[] found = new Fragment[1];
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof AnalysisListFragment && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return found[0].getView().findViewById(R.id.list);
    }

    /** Lets the chart page finish loading and returns the createChart call the screen makes. */
    private static String chart(WebView web, String page) {
        // The screen must load the page itself first.
        await(() -> (PAGES + page).equals(shadowOf(web).getLastLoadedUrl()));
        // Robolectric does not render pages, so the test calls the screen's own onPageFinished by
        // hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGES + page);
        return chartAfter(web, PAGES + page);
    }

    /** The next createChart call after the url last loaded. */
    private static String chartAfter(WebView web, String before) {
        // Needs a url other than before that is also a createChart call; a page load in between
        // does not end the wait.
        await(() -> !shadowOf(web).getLastLoadedUrl().equals(before)
                && shadowOf(web).getLastLoadedUrl().startsWith("javascript:createChart("));
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The arguments of a javascript:createChart(...) call. */
    private static JsonArray args(String url) {
        assertTrue(url, url.startsWith("javascript:createChart(") && url.endsWith(");"));
        // 23 is the length of "javascript:createChart(". With the closing ");" cut off, the rest
        // becomes an array, so createChart([1,2],3); gives [[1,2],3].
        return JsonParser.parseString("[" + url.substring(23, url.length() - 2) + "]").getAsJsonArray();
    }

    /** A script array as text, without the null that its trailing comma reads as. */
    private static List<String> strings(JsonElement array) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) {
            // Numbers come out as their text, so 1.5 becomes "1.5"; nested arrays and objects come
            // out as their JSON.
            out.add(e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }
        // Removes only the last entry, and only when it is null: [1,2,] reads as 1, 2, null and
        // gives ["1", "2"].
        if (!out.isEmpty() && out.get(out.size() - 1) == null) {
            out.remove(out.size() - 1);
        }
        return out;
    }

    /**
     * Waits for the screen's date picker, taps its mode button, turns the year wheel to the year
     * given, if any, confirms and waits for it to go; returns the url the web view had loaded
     * before the confirmation.
     */
    private static String pickDate(FragmentActivity screen, WebView web, int modeClicks, int... year) {
        DatePickerFragment[] picker = new DatePickerFragment[1];
        await(() -> (picker[0] = (DatePickerFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("datePickerDialog")) != null && picker[0].getDialog() != null);
        for (int i = 0; i < modeClicks; i++) {
            // R.id.button3 is the mode button, and each click moves one step round day, month and
            // year.
            picker[0].getDialog().findViewById(R.id.button3).performClick();
        }
        // Index 0 of the year wheel is 1900, so 2000 is index 100.
        if (year.length > 0) {
            ((WheelView) picker[0].getDialog().findViewById(R.id.year)).setCurrentItem(year[0] - 1900);
        }
        String before = shadowOf(web).getLastLoadedUrl();
        // R.id.button2 confirms; the url from before this lets callers wait for the chart that
        // follows.
        picker[0].getDialog().findViewById(R.id.button2).performClick();
        // The picker fragment is removed when its dialog closes.
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("datePickerDialog") == null);
        return before;
    }

    /** The row of a select dialog with a label, the first after the rows of the labels before. */
    private static View row(Dialog dialog, int contentId, String... labels) {
        // The rows sit two levels down: the first child of the content view, then that child's
        // first child.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) dialog.findViewById(contentId)).getChildAt(0);
        ViewGroup rows = (ViewGroup) scroll.getChildAt(0);
        int at = 0;
        View found = null;
        for (String label : labels) {
            found = null;
            // at is not reset between labels, so each label is searched for only below the row of
            // the one before. For example, ("电压", "A相") finds the A相 under 电压, not one in an
            // earlier group.
            for (; at < rows.getChildCount() && found == null; at++) {
                TextView t = rows.getChildAt(at).findViewById(R.id.select_item_label);
                if (t != null && label.equals(t.getText().toString())) {
                    found = rows.getChildAt(at);
                }
            }
        }
        // The failure message names the label path, such as 电压 > A相.
        assertTrue(String.join(" > ", labels), found != null);
        return found;
    }

    private static String[][] cells(TableView table) {
        // One array per table row, with row 0 the header, holding each cell's text in column
        // order.
        String[][] out = new String[table.getChildCount()][];
        for (int i = 0; i < out.length; i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            out[i] = new String[row.getChildCount()];
            for (int j = 0; j < out[i].length; j++) {
                out[i][j] = ((TextView) row.getChildAt(j)).getText().toString();
            }
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
