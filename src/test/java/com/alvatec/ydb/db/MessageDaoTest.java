/*
 * Checks MessageDao's list, latest, unread and delete queries against a fresh database for each
 * test. The signed-in user, stored through LoginDao, restricts every query to that user's
 * messages. msg builds rows whose id and send time are the same value, which keeps ids unique.
 * times reduces a result list to its send times so it can be compared in order.
 */
package com.alvatec.ydb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message queries the message list, its two screens and the badge rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {
    /**
     * A singleton, so its database handle outlives a single test unless it is reset.
     */
    private final MessageDao dao = MessageDao.getInstance();

    /** The DAOs keep the sandbox's first database: each test here gets its application's own. */
    @Before
    public void freshDatabase() {
        // LoginDao is reset as well, because the message queries rely on the user signed in there.
        dao.dbUtils = DbManager.getInstance().getDb();
        LoginDao.getInstance().dbUtils = DbManager.getInstance().getDb();
    }

    @Test
    public void queriesKeepToTheSignedInUserAndTheTypesAndReadingClearsTheCount() {
        signIn("demo");
        // saved out of time order: lists follow the order stored, "latest" follows the send time
        dao.saveAll(Arrays.asList(msg("demo", "system", "1700000000300"),
                msg("demo", "system", "1700000000100"), msg("demo", "valarm", "1700000000200"),
                msg("guest", "system", "1700000000900"), msg("demo", "palarm", "1700000000050")));

        // The message saved second comes back first here, so ascending send time is what decides
        // the order, and guest's message at 900 is left out.
        assertEquals(Arrays.asList("1700000000100", "1700000000300"), times(dao.findByTypes("system")));
        // Two types are merged into one list: palarm at 050 comes before valarm at 200.
        assertEquals(Arrays.asList("1700000000050", "1700000000200"), times(dao.findByTypes("valarm", "palarm")));
        assertEquals("1700000000300", dao.getLatestMessage("system").getMsgTime());
        assertEquals("1700000000200", dao.getLatestMessage("valarm", "palarm", "salarm").getMsgTime());
        // The newest time across all four types is 300, because guest's 900 is ignored.
        assertEquals("1700000000300", dao.getLatestMsgTime("system", "valarm", "palarm", "salarm"));
        assertEquals(2, dao.countUnread("system"));
        // New messages start unread: two system, one valarm and one palarm give 4.
        assertEquals(4, dao.countUnread("system", "valarm", "palarm", "salarm"));

        // Only system messages are marked read; the alarm counts keep their two.
        dao.markReadByTypes("system");
        assertEquals(0, dao.countUnread("system"));
        assertEquals(2, dao.countUnread("valarm", "palarm", "salarm"));

        // Signing demo out and guest in switches every query over to guest's single system
        // message.
        LoginDao.getInstance().toggleLoginStatus(LoginDao.getInstance().getLoginUser());
        signIn("guest");
        assertEquals(1, dao.countUnread("system"));
        assertEquals(Collections.singletonList("1700000000900"), times(dao.findByTypes("system")));
    }

    @Test
    public void deletedMessagesAreFlaggedHiddenAndStillDateTheNextFetch() throws Exception {
        signIn("demo");
        dao.saveAll(Arrays.asList(msg("demo", "system", "1700000000100"),
                msg("demo", "system", "1700000000300"), msg("demo", "valarm", "1700000000200"),
                msg("demo", "salarm", "1700000000250"), msg("guest", "valarm", "1700000000400")));

        // Deleting the newest system message, sent at 300, flags it rather than removing it.
        dao.deleteAll(Collections.singletonList(dao.getLatestMessage("system")));
        assertEquals(Collections.singletonList("1700000000100"), times(dao.findByTypes("system")));
        assertEquals("1700000000100", dao.getLatestMessage("system").getMsgTime());
        assertEquals(1, dao.countUnread("system"));
        // The hidden message at 300 still sets the latest time, so the next fetch does not ask
        // again for what was deleted.
        assertEquals("1700000000300", dao.getLatestMsgTime("system"));

        // Marking by type hides valarm at 200 and salarm at 250 for demo only.
        dao.markDeletedByTypes("valarm", "salarm");
        assertTrue(dao.findByTypes("valarm", "salarm").isEmpty());
        assertEquals(0, dao.countUnread("valarm", "salarm"));
        assertEquals(null, dao.getLatestMessage("valarm", "salarm"));
        // another user's messages of those types stay
        assertEquals(5, dao.dbUtils.count(Selector.from(MessageTable.class)));
        // The three flagged rows are demo's messages at 300, 200 and 250; guest's valarm at 400
        // stays unflagged.
        assertEquals(3, dao.dbUtils.count(Selector.from(MessageTable.class).where("isDeleted", "=", 1)));
    }

    private static void signIn(String name) {
        LoginTable user = new LoginTable();
        user.setLoginName(name);
        user.setLogined(true);
        LoginDao.getInstance().save(user);
    }

    private static MessageTable msg(String user, String type, String time) {
        MessageTable msg = new MessageTable();
        // Using the time as the id keeps ids unique within each test.
        msg.setMsgId(time);
        msg.setMsgType(type);
        msg.setMsgTime(time);
        msg.setUsername(user);
        return msg;
    }

    private static List<String> times(List<MessageTable> msgs) {
        List<String> times = new ArrayList<>();
        for (MessageTable msg : msgs) {
            times.add(msg.getMsgTime());
        }
        return times;
    }
}
