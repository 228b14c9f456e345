/*
 * Checks LoginDao's lookups and its login flag on the app's own database, using rows built by user
 * with only a name, a login flag and a login time.
 */
package com.alvatec.ydb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The queries the start and the login screen rest on; the database is the app's own. */
@RunWith(RobolectricTestRunner.class)
public class LoginDaoTest {
    private final LoginDao dao = LoginDao.getInstance();

    @Test
    public void theLastLoginUserIsTheOneWithTheLatestLoginTimeNotTheLastSaved() {
        // The later login is saved first, so an answer based on insertion order would pick the
        // wrong user.
        dao.save(user("later", false, "2001-02-01 08:00:00"));
        dao.save(user("earlier", false, "2001-01-31 23:59:59"));

        // The times share one fixed-width format, so string order matches time order: 2001-02-01
        // 08:00:00 is after 2001-01-31 23:59:59.
        assertEquals("later", dao.getLastLoginUser().getLoginName());
        assertEquals("earlier", dao.getUserByLoginName("earlier").getLoginName());
        // The name lookup is exact; "late" is a prefix of "later" and still finds nothing.
        assertNull(dao.getUserByLoginName("late"));
    }

    @Test
    public void togglingFlipsTheStoredFlagBothWays() {
        dao.save(user("first", false, null));
        dao.save(user("second", true, null));
        // getLoginUser returns the row whose flag is set, not the one saved last.
        assertEquals("second", dao.getLoginUser().getLoginName());

        // Toggling the signed-in user clears its flag, and then no one is signed in.
        dao.toggleLoginStatus(dao.getLoginUser());
        assertNull(dao.getLoginUser());
        // Toggling an unflagged user sets its flag, so the flip works in both directions.
        dao.toggleLoginStatus(dao.getUserByLoginName("first"));
        assertEquals("first", dao.getLoginUser().getLoginName());
    }

    private static LoginTable user(String name, boolean logined, String time) {
        LoginTable user = new LoginTable();
        user.setLoginName(name);
        user.setLogined(logined);
        user.setLoginTime(time);
        return user;
    }
}
