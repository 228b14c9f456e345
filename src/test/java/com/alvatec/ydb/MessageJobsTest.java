/*
 * Drives the signed-in app through its message tab, the system and alarm message screens, and both
 * push helpers. Before each test, freshDatabase points the DAO singletons at the current database.
 * openRow, longPress, selectAll and deleteConfirmed perform the UI steps. marks reads the
 * check-mark state back from a list adapter, and stored reads rows back from t_message. The push
 * tests check the lines ShadowLog captured under the tags "ydb" and "HmsPush". The tests share
 * state only through the database reached via DbManager and through preferences saved with
 * PreferenceUtils.
 */
package com.alvatec.ydb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alvatec.ydb.db.BaseDao;
import com.alvatec.ydb.db.DbManager;
import com.alvatec.ydb.db.LoginDao;
import com.alvatec.ydb.db.MessageDao;
import com.alvatec.ydb.db.MessageTable;
import com.alvatec.ydb.hms.HmsPushHelper;
import com.alvatec.ydb.model.MsgType;
import com.alvatec.ydb.ui.actionbar.ActionBar;
import com.alvatec.ydb.ui.activity.AlarmMessageActivity;
import com.alvatec.ydb.ui.activity.LoginActivity;
import com.alvatec.ydb.ui.activity.MainActivity;
import com.alvatec.ydb.ui.activity.SystemMessageActivity;
import com.alvatec.ydb.util.PreferenceUtils;
import com.alvatec.ydb.util.TimeFormatter;
import com.lidroid.xutils.db.sqlite.Selector;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class MessageJobsTest extends AppTestBase {

    /**
     * The DAO singletons keep the database of the sandbox's first test: each test here starts on
     * its own, with the database its application just made (no signed-in user, no messages).
     */
    @Before
    public void freshDatabase() throws Exception {
        // The field is declared on BaseDao, so looking it up on the base class reaches it in every
        // DAO subclass; setAccessible lets the test write it whatever its declared access.
        Field db = BaseDao.class.getDeclaredField("dbUtils");
        db.setAccessible(true);
        // Both singletons must be repointed: if one were left alone, LoginDao could still report
        // an earlier test's signed-in user, or MessageDao its messages.
        db.set(LoginDao.getInstance(), DbManager.getInstance().getDb());
        db.set(MessageDao.getInstance(), DbManager.getInstance().getDb());
    }

    private static String text(View row, int id) {
        // The cast fails with a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Signed in, the main screen's sync done and its messages dropped, opens a row of the message
     * tab: the screen loads the messages from the server itself.
     */
    private static <T extends FragmentActivity> T openRow(int row, Class<T> type) throws Exception {
        // A visible unread badge is taken as the sign that the main screen's sync has finished and
        // stored its messages.
        MainActivity main = signIn("demo", "123456");
        await(() -> main.findViewById(R.id.unread_badge).getVisibility() == View.VISIBLE);
        // Emptying the table after the sync means the opened screen has no local rows to show, so
        // what it lists must come from its own server load.
        DbManager.getInstance().getDb().execNonQuery("delete from t_message");
        main.findViewById(R.id.message_tab).performClick();
        await(() -> main.findViewById(R.id.message_list) != null);
        ((ListView) main.findViewById(R.id.message_list)).performItemClick(null, row, row);
        // The row's click starts the screen, and next returns that new activity, cast to the
        // requested type.
        return next(main, type);
    }

    /** Per row: '-' no check mark (not in edit mode), 'x' checked, 'o' unchecked. */
    private static String marks(ListView list, int markId) {
        // getView is called with a null convertView, so each row is inflated fresh from the
        // adapter's current data rather than from a recycled view. For example, three rows in edit
        // mode with only the second checked give "oxo".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View mark = list.getAdapter().getView(i, null, list).findViewById(markId);
            s.append(mark.getVisibility() != View.VISIBLE ? '-' : mark.isSelected() ? 'x' : 'o');
        }
        return s.toString();
    }

    private static void longPress(ListView list, int row) {
        // Calls the listener directly with a null view, passing the row as both position and id;
        // the screens under test read only the position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
    }

    /**
     * The first action in the bar toggles selection: as the tests show, it checks every row unless
     * all are already checked, in which case it clears them all.
     */
    private static void selectAll(ActionBar bar) {
        ((ViewGroup) bar.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
    }

    /** Presses delete and confirms in the dialog it opens, which asks the given prompt. */
    private static void deleteConfirmed(FragmentActivity screen, View deleteButton, String prompt) {
        deleteButton.performClick();
        // The confirmation is looked up by the fragment tag "dialog", and the test waits because
        // the fragment may not be added at once.
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(prompt, ((TextView) dialog.findViewById(R.id.pop_title_msg)).getText().toString());
        dialog.findViewById(R.id.pop_button_right).performClick();
        // Waiting for the dialog to close lets callers assert on the list and the table after the
        // delete has been applied.
        await(() -> !dialog.isShowing());
    }

    private static long stored(String isDeleted, String... types) throws Exception {
        // Deletion is soft. Rows stay in MessageTable, and isDeleted changes from "0" to "1", so
        // the tests count both values to prove a delete.
        return DbManager.getInstance().getDb().count(Selector.from(MessageTable.class)
                .where("msgType", "in", types).and("isDeleted", "=", isDeleted));
    }

    /** Main screen sync, then the message tab: latest message, time, count; opening marks read. */
    @Test
    public void messageListShowsLatestAndUnreadAndOpeningMarksRead() {
        MainActivity main = signIn("demo", "123456");
        TextView badge = main.findViewById(R.id.unread_badge);
        await(() -> badge.getVisibility() == View.VISIBLE);
        // The 4 is one system message plus three alarms, matching the per-row counts checked
        // below.
        assertEquals("4", badge.getText().toString());

        main.findViewById(R.id.message_tab).performClick();
        await(() -> main.findViewById(R.id.message_list) != null);
        ListView list = main.findViewById(R.id.message_list);
        // Row 0 is the system entry and row 1 the alarm entry; openRow relies on the same order.
        View system = list.getAdapter().getView(0, null, list);
        View alarm = list.getAdapter().getView(1, null, list);
        assertEquals("上月能耗报告已生成，请在电脑端查看。", text(system, R.id.item_desc));
        assertEquals("1", text(system, R.id.msg_count_text));
        assertEquals("燃气总表通讯中断超过15分钟。", text(alarm, R.id.item_desc));
        assertEquals("3", text(alarm, R.id.msg_count_text));
        String latest = MessageDao.getInstance().getLatestMessage(MsgType.SYSTEM.getValue()).getMsgTime();
        // The shown time is derived from the latest stored system message: its msgTime string is
        // parsed as a long and formatted relative to now.
        assertEquals(TimeFormatter.formatRelativeTime(Long.parseLong(latest)), text(system, R.id.item_time));

        // Opening the system row marks its single message read, so its count is hidden and the
        // badge drops from 4 to 3.
        list.performItemClick(null, 0, 0);
        next(main, SystemMessageActivity.class);
        // The view is rebuilt from the adapter because the earlier view does not update after the
        // data changes.
        View read = list.getAdapter().getView(0, null, list);
        assertEquals(View.INVISIBLE, read.findViewById(R.id.msg_count_text).getVisibility());
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void systemMessagesEditSelectAllCancelAndDeleteAll() throws Exception {
        SystemMessageActivity screen = openRow(0, SystemMessageActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        ActionBar bar = screen.findViewById(R.id.actionBar);
        View delete = screen.findViewById(R.id.btn_del);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("月度能耗报告", text(list.getAdapter().getView(0, null, list), R.id.title));
        // The server load stored all four messages of the system and alarm types, none of them
        // deleted, even though this screen lists only the system one.
        assertEquals(4, stored("0", MsgType.SYSTEM.getValue(), MsgType.VALARM.getValue(),
                MsgType.PALARM.getValue(), MsgType.SALARM.getValue()));
        assertEquals("-", marks(list, R.id.icon));

        // A long press enters edit mode with the pressed row already checked, and this reveals the
        // delete button.
        longPress(list, 0);
        assertEquals("x", marks(list, R.id.icon));
        assertEquals(View.VISIBLE, delete.getVisibility());
        selectAll(bar);
        assertEquals("o", marks(list, R.id.icon));
        // With nothing checked the delete button stays visible but is disabled.
        assertTrue(!delete.isEnabled());
        selectAll(bar);
        assertEquals("x", marks(list, R.id.icon));
        // The label acts as cancel: it leaves edit mode, hides every mark and hides the delete
        // button.
        bar.getActionbarLabel().performClick();
        assertEquals("-", marks(list, R.id.icon));
        assertEquals(View.GONE, delete.getVisibility());

        longPress(list, 0);
        deleteConfirmed(screen, delete, "确认删除选中的系统通知?");
        TextView empty = screen.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无消息", empty.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, stored("0", MsgType.SYSTEM.getValue()));
        // The deleted system message remains in the table with isDeleted "1", while the screen
        // switches to its empty view.
        assertEquals(1, stored("1", MsgType.SYSTEM.getValue()));
    }

    @Test
    public void alarmMessagesEditSelectAllCancelAndDelete() throws Exception {
        AlarmMessageActivity screen = openRow(1, AlarmMessageActivity.class);
        ListView list = screen.findViewById(R.id.alarm_list);
        ActionBar bar = screen.findViewById(R.id.actionbar);
        View delete = screen.findViewById(R.id.delete_alarms_button);
        await(() -> list.getAdapter().getCount() == 3);
        String[] alarms = {MsgType.VALARM.getValue(), MsgType.PALARM.getValue(), MsgType.SALARM.getValue()};

        longPress(list, 1);
        // Only the long-pressed row (index 1) starts checked.
        assertEquals("oxo", marks(list, R.id.msg_select_view));
        selectAll(bar);
        assertEquals("xxx", marks(list, R.id.msg_select_view));
        selectAll(bar);
        assertEquals("ooo", marks(list, R.id.msg_select_view));
        bar.getActionbarLabel().performClick();
        assertEquals("---", marks(list, R.id.msg_select_view));
        assertEquals(View.GONE, delete.getVisibility());

        longPress(list, 0);
        deleteConfirmed(screen, delete, "确认删除选中的告警消息?");
        // A delete ends edit mode, so the two remaining rows show no marks.
        assertEquals("--", marks(list, R.id.msg_select_view));
        assertEquals(2, stored("0", alarms));
        assertEquals(1, stored("1", alarms));

        longPress(list, 0);
        selectAll(bar);
        deleteConfirmed(screen, delete, "确认删除选中的告警消息?");
        TextView empty = screen.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无告警", empty.getText().toString());
        // All three alarm types are now soft-deleted, and the empty view replaces the list.
        assertEquals(3, stored("1", alarms));
    }

    private static List<String> logs(String tag) {
        List<String> texts = new ArrayList<>();
        // Only each item's message text is kept, so tests can look up exact lines with contains.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            texts.add(item.msg);
        }
        return texts;
    }

    /** The receiver logs each command result with the string at its numeric id. */
    @Test
    public void miPushRegistersAtStartSetsTheAliasAndFollowsTheSavedSwitch() {
        Application app = RuntimeEnvironment.getApplication();
        // With the saved switch off, the receiver reports an accept time of "00:00" to "00:00";
        // with it on, after the main screen is launched again, it reports "00:00" to "23:59".
        PreferenceUtils.saveBoolean(app, "isMsgPush", false);
        signIn("demo", "123456");
        String result = "MiPushMessageReceiver onCommandResult is called. ";
        assertTrue(logs("ydb").contains("MiPushMessageReceiver onReceiveRegisterResult is called. "
                + app.getString(R.string.register_success)));
        // The expected lines are built from the same format resources the receiver uses, filled
        // with the alias "demo" or the two times.
        assertTrue(logs("ydb").contains(result + app.getString(R.string.set_alias_success, "demo")));
        assertTrue(logs("ydb").contains(result + app.getString(R.string.set_accept_time_success, "00:00", "00:00")));

        PreferenceUtils.saveBoolean(app, "isMsgPush", true);
        launch(MainActivity.class);
        assertTrue(logs("ydb").contains(result + app.getString(R.string.set_accept_time_success, "00:00", "23:59")));

        MiPushClient.setAlias(app, "", null);
        // This result is awaited rather than asserted at once because it arrives only after the
        // client reports back.
        await(() -> logs("ydb").contains(result + app.getString(R.string.set_alias_fail, "empty alias")));
    }

    /** The Huawei branch needs an EMUI build.prop: its helper runs here on its stand-in. */
    @Test
    public void hmsPushHelperConnectsStoresTheTokenAndSwitchesPush() {
        Activity activity = launch(LoginActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // One-element arrays let the callbacks write results, since a lambda can only capture
        // effectively final locals.
        int[] connected = new int[1];
        String[] token = new String[1];
        HmsPushHelper.connect(activity, rst -> connected[0] = rst);
        HmsPushHelper.Push.getToken((rst, result) -> token[0] = rst + "/" + result);
        // Before init, connect reports 1, getToken gets 1 with a null result, and no deviceToken
        // is saved.
        assertEquals(1, connected[0]);
        assertEquals("1/null", token[0]);
        assertEquals("", PreferenceUtils.getString(app, "deviceToken", ""));

        HmsPushHelper.init(app);
        HmsPushHelper.connect(activity, rst -> connected[0] = rst);
        HmsPushHelper.Push.getToken((rst, result) -> token[0] = rst + "/" + result.getToken());
        // After init, connect reports 0, and the token the callback receives is the one saved
        // under "deviceToken".
        assertEquals(0, connected[0]);
        String stored = PreferenceUtils.getString(app, "deviceToken", "");
        assertTrue(stored.length() > 0);
        assertEquals("0/" + stored, token[0]);
        HmsPushHelper.Push.setPushEnabled(false);
        // While connected, disabling push logs result 0; after release, the same call logs result
        // 1.
        assertTrue(logs("HmsPush").contains("setPushEnabled false result: 0"));
        HmsPushHelper.release();
        HmsPushHelper.Push.setPushEnabled(true);
        assertTrue(logs("HmsPush").contains("setPushEnabled true result: 1"));
    }
}
