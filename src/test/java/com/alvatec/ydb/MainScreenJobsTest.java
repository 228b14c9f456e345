/*
 * Tests the main screen after the app's start: unread badge, tab switching and the double back
 * press to exit, the home page's cards and chart pages, change arrows, update dialogs and
 * recreation. start signs demo in only when no login is stored, so whichever test runs first does
 * the password sign-in and the rest reach MainActivity by token through the shared database.
 * Helpers inspect shown fragments, tab colours and the javascript URLs the chart pages load, which
 * CHART parses to compare chart data with the cards. The update test points http.proxyPort at a
 * second server and restores it in finally so later tests see the sample server again.
 */
package com.alvatec.ydb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvatec.ydb.db.LoginDao;
import com.alvatec.ydb.db.MessageDao;
import com.alvatec.ydb.db.MessageTable;
import com.alvatec.ydb.model.MessageModel;
import com.alvatec.ydb.model.WastageModel;
import com.alvatec.ydb.ui.activity.MainActivity;
import com.alvatec.ydb.ui.adapter.BaseListAdapter;
import com.alvatec.ydb.ui.fragment.AnalysisListFragment;
import com.alvatec.ydb.ui.fragment.MessageListFragment;
import com.alvatec.ydb.ui.fragment.SettingsFragment;
import com.alvatec.ydb.ui.fragment.WastageFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import energyserver.MonitorServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Main screen, home screen and update check, from the app's start against the stand-in. The tests
 * share this JVM's database: the first start signs in, later ones log in with the stored token.
 */
public class MainScreenJobsTest extends AppTestBase {
    /**
     * The message types the badge counts; the same list is used to query, to mark read, and by
     * message() for extra rows.
     */
    private static final String[] TYPES = {"system", "valarm", "palarm", "salarm"};
    /** createChart(legend, HH:mm labels, [[today], [yesterday]] or []), as the chart pages take it. */
    private static final Pattern CHART = Pattern.compile(
            "javascript:createChart\\(\\['今日','昨日'\\],\\[((?:'\\d\\d:\\d\\d',)*)\\],\\[(?:\\[(.*?)\\],\\[(.*?)\\])?\\]\\);");

    /** The app's start: signs in at the first, later the stored login's token opens the main screen. */
    private static MainActivity start() {
        // Depends on what earlier tests left in LoginDao; the order in which JUnit runs the tests
        // does not matter, since whichever comes first signs in.
        return LoginDao.getInstance().getLoginUser() == null ? signIn("demo", "123456")
                : (MainActivity) launch(MainActivity.class);
    }

    @Test
    public void messageSyncAtStartStoresMessagesAndTheBadgeCountsTheUnread() {
        MainActivity main = start();
        TextView badge = main.findViewById(R.id.unread_badge);
        // The badge becomes visible only after the message sync has answered and stored its rows.
        await(() -> badge.getVisibility() == View.VISIBLE);
        // demo's messages of the last day (the sample's 1001 is older, 2001 is guest's)
        List<String> ids = new ArrayList<>();
        // Every stored message of these types must belong to demo, so the sync keeps only the
        // signed-in user's messages.
        for (MessageTable m : MessageDao.getInstance().findByTypes(TYPES)) {
            ids.add(m.getMsgId());
            assertEquals("demo", m.getUsername());
        }
        // sort(null) uses natural String order; all ids have four digits, so this equals numeric
        // order.
        ids.sort(null);
        assertEquals(Arrays.asList("1002", "1003", "1004", "1005"), ids);
        assertEquals("4", badge.getText().toString());
        // the badge sits at the upper right of the 消息 icon and leaves its centre free
        View icon = main.findViewById(R.id.iv_message_icon);
        int[] iconAt = new int[2];
        int[] badgeAt = new int[2];
        icon.getLocationInWindow(iconAt);
        badge.getLocationInWindow(badgeAt);
        assertTrue(icon.getWidth() > 0);
        // The badge's left edge lies right of the icon's horizontal centre and its top above the
        // icon's vertical centre.
        assertTrue(badgeAt[0] > iconAt[0] + icon.getWidth() / 2);
        assertTrue(badgeAt[1] < iconAt[1] + icon.getHeight() / 2);

        // the count follows the unread messages of the signed-in user, up to 99
        List<MessageTable> more = new ArrayList<>();
        // 96 demo messages (4 to 99) and then one for guest, which must not count toward demo's
        // badge.
        for (int i = 4; i <= 99; i++) {
            more.add(message("demo"));
        }
        more.add(message("guest"));
        // Saves 95 demo messages plus guest's: with the 4 synced unread, demo has 99 and the badge
        // shows 99; the one left adds the hundredth.
        MessageDao.getInstance().saveAll(more.subList(1, more.size()));
        // Posting MessageModel makes the screen recount right away, since the assertion follows
        // with no looper step.
        EventBus.getDefault().post(new MessageModel());
        assertEquals("99", badge.getText().toString());
        MessageDao.getInstance().saveAll(more.subList(0, 1));
        EventBus.getDefault().post(new MessageModel());
        assertEquals("···", badge.getText().toString());
        // Marking every counted type read leaves nothing unread, so the badge hides instead of
        // showing 0.
        MessageDao.getInstance().markReadByTypes(TYPES);
        EventBus.getDefault().post(new MessageModel());
        assertEquals(View.GONE, badge.getVisibility());
    }

    /**
     * Builds an unsaved message of a counted type for user.
     */
    private static MessageTable message(String user) {
        MessageTable m = new MessageTable();
        m.setMsgType("palarm");
        m.setMsgTime("1");
        m.setUsername(user);
        return m;
    }

    @Test
    public void tabsSwitchPagesAndColoursAndBackTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        MainActivity main = start();
        assertTab(main, WastageFragment.class, R.id.home_label, R.id.iv_home_icon, R.mipmap.home_active);
        // Each row holds the tab to click, its label, its icon and the resource of the icon when
        // active; pages lists, in the same order, the fragment each tab must show.
        int[][] tabs = {{R.id.discover_tab, R.id.discover_label, R.id.iv_discover_icon, R.mipmap.discover_active},
                {R.id.message_tab, R.id.message_label, R.id.iv_message_icon, R.mipmap.message_active},
                {R.id.profile_tab, R.id.profile_label, R.id.iv_profile_icon, R.mipmap.profile_active},
                {R.id.home_tab, R.id.home_label, R.id.iv_home_icon, R.mipmap.home_active}};
        List<Class<?>> pages = Arrays.asList(AnalysisListFragment.class, MessageListFragment.class,
                SettingsFragment.class, WastageFragment.class);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i][0]).performClick();
            assertTab(main, pages.get(i), tabs[i][1], tabs[i][2], tabs[i][3]);
        }

        // The first press only shows the toast; after more than two seconds the next press counts
        // as a first press again, and one right after it finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A real sleep, because the two-second window is checked against time that this sleep
        // moves, not the looper clock.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Only the page of the selected tab shows; its label is in the primary colour, its icon active. */
    private static void assertTab(MainActivity main, Class<?> page, int label, int icon, int activeIcon) {
        // Waits until exactly one fragment is added, not hidden and has a view, and that it is of
        // the expected class.
        await(() -> shown(main).size() == 1 && shown(main).get(0).getClass() == page);
        for (int id : new int[]{R.id.home_label, R.id.discover_label, R.id.message_label, R.id.profile_label}) {
            // All four labels are checked: the selected one in colorPrimary, the other three gray.
            assertEquals(ContextCompat.getColor(main, id == label ? R.color.colorPrimary : R.color.gray),
                    ((TextView) main.findViewById(id)).getCurrentTextColor());
        }
        // Robolectric records the resource a drawable was created from, which identifies the
        // active icon.
        assertEquals(activeIcon, shadowOf(((ImageView) main.findViewById(icon)).getDrawable()).getCreatedFromResId());
    }

    private static List<Fragment> shown(MainActivity main) {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // A fragment counts as shown only when added, not hidden and holding a view.
            if (f.isAdded() && !f.isHidden() && f.getView() != null) {
                shown.add(f);
            }
        }
        return shown;
    }

    /** Opens the me tab's page (Settings). */
    private static void openSettings(MainActivity main) {
        main.findViewById(R.id.profile_tab).performClick();
        // The settings page is ready when its update item exists.
        await(() -> main.findViewById(R.id.update_item) != null);
    }

    @Test
    public void homeShowsCompanyCardsAndChartPagesInStep() {
        MainActivity main = start();
        // The home page is taken as the first fragment of the activity's manager.
        WastageFragment home = (WastageFragment) main.getSupportFragmentManager().getFragments().get(0);
        assertEquals("示例能源科技有限公司", ((TextView) main.findViewById(R.id.company_name)).getText().toString());
        Gallery gallery = main.findViewById(R.id.gallery_view);
        // The gallery has its four cards only after the data request has answered.
        await(() -> gallery.getCount() == 4);
        // no logo in the login: Picasso's circle of the bundled avatar replaces the layout's src
        ImageView logo = main.findViewById(R.id.logo_image);
        // Waits until the logo is a bitmap that was not created from R.drawable.avatar, that is, a
        // processed image has replaced the layout's own drawable.
        await(() -> logo.getDrawable() instanceof BitmapDrawable
                && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.avatar);
        @SuppressWarnings("unchecked")
        List<WastageModel> cards = ((BaseListAdapter<WastageModel>) gallery.getAdapter()).getData();
        String[] names = {"电耗(kW·h)", "水耗(m³)", "气耗(m³)", "热耗(m³)"};
        for (int i = 0; i < 4; i++) {
            // A fresh card view is built from the adapter for each position, so its texts reflect
            // the adapter's data.
            View card = gallery.getAdapter().getView(i, null, gallery);
            assertEquals(names[i], text(card, R.id.wastage_name));
            // Values are shown rounded to one decimal, half up: 12.34 shows as 12.3, 12.35 as
            // 12.4.
            assertEquals(oneDecimal(cards.get(i).getToday()), text(card, R.id.today_value));
            assertEquals(oneDecimal(cards.get(i).getYesterday()), text(card, R.id.yesteryear_value));
        }

        // each page asks for its data once loaded; pages 1-3 sum to the today of the card i
        ViewPager pager = main.findViewById(R.id.pager_view);
        List<Fragment> pages = home.getChildFragmentManager().getFragments();
        assertEquals(4, pages.size());
        for (int i = 0; i < 4; i++) {
            // The pager's order comes from the adapter; the live page is found in the child
            // manager by the same title argument, since the manager's order may differ.
            String title = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getArguments().getString("title");
            Fragment page = null;
            for (Fragment f : pages) {
                page = title.equals(f.getArguments().getString("title")) ? f : page;
            }
            // Page 0 uses different view ids from pages 1 to 3 for its title and its WebView.
            assertEquals(i == 0 ? "实时负荷(kW)" : "实时流量(m³)", text(page.getView(), i == 0 ? R.id.title_bar : R.id.title_text));
            WebView web = page.getView().findViewById(i == 0 ? R.id.webView : R.id.wastage_webView);
            // Before any data, every page loads the same chart HTML asset.
            assertEquals("file:///android_asset/hchart/wastage_anls_line_chart.html", shadowOf(web).getLastLoadedUrl());
            // Robolectric's WebView never finishes a load by itself, so onPageFinished is called
            // by hand to start the page's data request.
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
            // CHART accepts createChart with the fixed legend, HH:mm labels each followed by a
            // comma, and either two bracketed series or none; group 1 holds the labels, groups 2
            // and 3 today and yesterday.
            Matcher m = CHART.matcher(shadowOf(web).getLastLoadedUrl());
            assertTrue(shadowOf(web).getLastLoadedUrl(), m.matches());
            // Labels such as '00:00','00:15', split into two entries (the trailing empty one is
            // dropped), so each series must hold two values as well.
            int slots = m.group(1).split(",").length;
            assertEquals(slots, m.group(2).split(",").length);
            assertEquals(slots, m.group(3).split(",").length);
            if (i > 0) {
                double sum = 0;
                for (String v : m.group(2).split(",")) {
                    // A null slot adds nothing; the tolerance allows 0.01 per slot for per-value
                    // rounding, e.g. 96 slots allow 0.96.
                    sum += v.equals("null") ? 0 : Double.parseDouble(v);
                }
                assertEquals(Double.parseDouble(cards.get(i).getToday()), sum, 0.01 * slots);
            }
        }

        // The gallery and the pager follow each other both ways: card 2 moves the pager to page 2,
        // page 3 selects card 3.
        gallery.setSelection(2);
        await(() -> pager.getCurrentItem() == 2);
        gallery.setAnimationDuration(0); // the looper's clock stands still while a fling runs
        pager.setCurrentItem(3);
        await(() -> gallery.getSelectedItemPosition() == 3);
    }

    @Test
    public void changeIsAgainstTheSameTimeYesterdayWithArrowAndColour() {
        MainActivity main = start();
        Gallery gallery = main.findViewById(R.id.gallery_view);
        await(() -> gallery.getCount() == 4);
        @SuppressWarnings("unchecked")
        BaseListAdapter<WastageModel> adapter = (BaseListAdapter<WastageModel>) gallery.getAdapter();
        // today, all of yesterday, yesterday by this time -> shown change, arrow, colour
        String[][] cases = {{"120", "300", "100", "20.0", "up"}, {"80", "300", "100", "20.0", "down"},
                {"5", "0", "0", "0.0", "down"}};
        for (String[] c : cases) {
            // The adapter's first item is changed in place and a new view is built for it.
            WastageModel w = adapter.getData().get(0);
            w.setToday(c[0]);
            w.setYesterday(c[1]);
            w.setCurrYesterday(c[2]);
            View card = adapter.getView(0, null, gallery);
            // 120 or 80 against 100 by this time both show 20.0, so the size is shown unsigned and
            // direction lives in arrow and colour; the all-day 300 is not what is compared. With
            // both yesterdays 0 the change is 0.0 and down.
            assertEquals(c[3], text(card, R.id.tr_value));
            boolean up = c[4].equals("up");
            assertEquals(up ? R.drawable.jt_up : R.drawable.jt_down,
                    shadowOf(((ImageView) card.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
            // The up and down cases each use their own text colour.
            assertEquals(Color.parseColor(up ? "#FFF000" : "#6DF00B"),
                    ((TextView) card.findViewById(R.id.tr_value)).getCurrentTextColor());
        }
    }

    @Test
    public void aNewerServerVersionOpensTheUpdateDialogForcedAtStartAndOptionalFromSettings() throws Exception {
        // a second stand-in on a newer, forced version; the sample's keeps its sessions and messages
        MonitorServer newer = MonitorServer.start("src/test/resources/newer-version.json", 0);
        System.setProperty("http.proxyPort", String.valueOf(newer.getPort()));
        // 1.10 is after 1.9, though it sorts before it as text
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
        // finally points the proxy back at the class's server and stops this one even when an
        // assertion fails.
        try {
            MainActivity main = start();
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
            // The title carries the version the server reports.
            assertEquals("发现新版本V1.10", ((TextView) forced.findViewById(R.id.alertTitle)).getText().toString());
            // Forced: the dialog cannot be cancelled and has no negative button.
            assertFalse(shadowOf(forced).isCancelable());
            assertEquals(View.GONE, forced.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
            forced.getButton(Dialog.BUTTON_POSITIVE).performClick();
            // The positive button starts a view intent for the download and leaves the dialog
            // shown.
            Intent download = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("http://m.energy-monitor.example/download/ydb.apk", download.getDataString());
            assertTrue(forced.isShowing());

            openSettings(main);
            main.findViewById(R.id.update_item).performClick();
            // From settings the same newer version opens a second dialog, which is cancelable and
            // closes with its negative button.
            await(() -> ShadowDialog.getLatestDialog() != forced);
            AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(optional).isCancelable());
            optional.getButton(Dialog.BUTTON_NEGATIVE).performClick();
            await(() -> !optional.isShowing());
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            newer.stop();
        }
    }

    /** Recreated (the phone turned), the main screen takes up its restored pages: one home, four charts. */
    @Test
    public void recreationKeepsOneHomePageWithItsFourCharts() {
        // The started screen's intent is reused so that both built activities get the same extras.
        Intent intent = start().getIntent();
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // State is saved only after the home page holds its four chart fragments.
        await(() -> homes(before.get()).get(0).getChildFragmentManager().getFragments().size() == 4);
        Bundle state = new Bundle();
        // Save, then pause, stop and destroy, as a rotation does; setup(state) hands the bundle to
        // a new instance.
        before.saveInstanceState(state).pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup(state).get();
        List<WastageFragment> homes = homes(main);
        // Restored fragments must be reused rather than joined by a second home page.
        assertEquals(1, homes.size());
        ViewPager pager = main.findViewById(R.id.pager_view);
        await(() -> pager.getChildCount() >= 4);
        // The wait stops at four or more, and the exact check then fails on a doubled pager
        // instead of timing out.
        assertEquals(4, pager.getChildCount());
        assertEquals(4, homes.get(0).getChildFragmentManager().getFragments().size());
        main.findViewById(R.id.discover_tab).performClick();
        // Tabs still switch pages on the recreated screen.
        assertTab(main, AnalysisListFragment.class, R.id.discover_label, R.id.iv_discover_icon, R.mipmap.discover_active);
    }

    private static List<WastageFragment> homes(MainActivity main) {
        List<WastageFragment> homes = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WastageFragment) {
                homes.add((WastageFragment) f);
            }
        }
        return homes;
    }

    @Test
    public void theSameVersionOpensNoDialogAndSettingsSaysAlreadyLatest() {
        // With the sample server's data the update check must end in a toast, with no AlertDialog.
        MainActivity main = start();
        openSettings(main);
        assertEquals("V1.0", ((TextView) main.findViewById(R.id.version_text)).getText().toString());
        main.findViewById(R.id.update_item).performClick();
        await(() -> "您已经更新到最新版本了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    private static String oneDecimal(String value) {
        // Same half-up rounding to one decimal as the cards: 0.05 gives 0.1, 7 gives 7.0.
        return new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // A card without the view fails here with an assertion instead of a NullPointerException.
        assertNotNull(view);
        return view.getText().toString();
    }
}
