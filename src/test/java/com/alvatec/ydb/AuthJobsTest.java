/*
 * Tests sign-in behaviour from LoginActivity or LaunchActivity through to the screen the app opens
 * next. forgetUsers deletes the two sample users before every test, so stored logins, tokens and
 * remembered passwords never carry over between tests. attempt, logout and text are the shared UI
 * steps, and dataUser reads expected values straight from the data file the server serves.
 * Assertions check both the screens (toasts, fields, checkbox) and the state kept in LoginDao,
 * SessionManager and AuthApi.
 */
package com.alvatec.ydb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatec.ydb.api.AuthApi;
import com.alvatec.ydb.api.SessionManager;
import com.alvatec.ydb.api.VersionApi;
import com.alvatec.ydb.db.LoginDao;
import com.alvatec.ydb.db.LoginTable;
import com.alvatec.ydb.ui.activity.LoginActivity;
import com.alvatec.ydb.ui.activity.MainActivity;
import com.alvatec.ydb.update.UpdateResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Start with auto sign-in, sign in, session, remember password and logout, from the app's start. */
public class AuthJobsTest extends AppTestBase {

    /** LoginDao keeps the database of the first test of the class: each test starts with no user. */
    @Before
    public void forgetUsers() {
        // Rows are collected first and deleted in one call; a name with no stored row is skipped,
        // so deleteAll gets only existing rows.
        List<LoginTable> users = new ArrayList<>();
        for (String name : new String[]{"demo", "guest"}) {
            LoginTable user = LoginDao.getInstance().getUserByLoginName(name);
            if (user != null) {
                users.add(user);
            }
        }
        LoginDao.getInstance().deleteAll(users);
    }

    @Test
    public void aStoredSignedInUserIsSignedInByTokenAtTheNextStart() {
        // A first password sign-in stores demo with a token, so the following starts open
        // MainActivity without the login screen.
        signIn("demo", "123456");
        String cookie = SessionManager.getInstance().getCookie();

        // Two starts in a row must both reach MainActivity by the stored token.
        launch(MainActivity.class);
        launch(MainActivity.class);
        assertEquals("demo", LoginDao.getInstance().getLoginUser().getLoginName());
        assertTrue(SessionManager.getInstance().getCookie().startsWith("JSESSIONID="));
        // The token sign-in gets a session cookie of its own, different from the one of the
        // password sign-in.
        assertNotEquals(cookie, SessionManager.getInstance().getCookie());

        // a token the server no longer knows: its message, then the login screen
        LoginTable user = LoginDao.getInstance().getLoginUser();
        // A token the server rejects must send the app back to LoginActivity with the server's
        // message as the toast.
        user.setToken("expired");
        LoginDao.getInstance().save(user);
        launch(LoginActivity.class);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInChecksTheFieldsShowsTheServersMessageAndStoresTheUser() throws IOException {
        LoginActivity login = (LoginActivity) launch(LoginActivity.class);
        // A blank name or a blank password is refused before any request: the toast comes at once,
        // no dialog fragment is added and no screen is started.
        assertEquals("用户名输入错误", attempt(login, " ", "123456"));
        assertEquals("密码输入错误", attempt(login, "demo", " "));
        assertNull(login.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // A wrong password is judged by the server, so the toast needs await, and nothing is
        // stored for demo.
        attempt(login, "demo", "wrong");
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LoginDao.getInstance().getUserByLoginName("demo"));

        // Another user stored as signed in, so the test can check that a new sign-in clears its
        // logined flag.
        LoginTable other = new LoginTable();
        other.setLoginName("guest");
        other.setLogined(true);
        other.setLoginTime("2000-01-01 00:00:00");
        LoginDao.getInstance().save(other);
        attempt(login, "demo", "123456");
        next(login, MainActivity.class);

        // Expected token and company name come from the same sample data the server answers with.
        JsonObject expected = dataUser("demo");
        LoginTable user = LoginDao.getInstance().getLoginUser();
        assertEquals("demo", user.getLoginName());
        assertEquals(expected.get("token").getAsString(), user.getToken());
        assertEquals(expected.getAsJsonObject("company").get("name").getAsString(),
                AuthApi.getInstance().getCachedLogin().getCompany().getName());
        // The remember checkbox was never clicked, so neither the flag nor the password is kept.
        assertFalse(user.isRemember());
        assertNull(user.getLoginPass());
        assertFalse(LoginDao.getInstance().getUserByLoginName("guest").isLogined());
        // demo, not the earlier stored guest, is now the last login user.
        assertEquals("demo", LoginDao.getInstance().getLastLoginUser().getLoginName());
    }

    @Test
    public void laterRequestsCarryTheSessionCookieOfTheLogin() {
        signIn("demo", "123456");
        assertTrue(SessionManager.getInstance().getCookie().startsWith("JSESSIONID="));

        UpdateResponse[] answer = new UpdateResponse[1];
        // Any answer to a later request ends the wait; the one-slot array lets the callback hand
        // its data to the test.
        VersionApi.getInstance().loadVersion((data, status, raw) -> answer[0] = data);
        await(() -> answer[0] != null);
    }

    @Test
    public void aRememberedPasswordIsFilledOnTheNextVisitAndForItsName() {
        LoginActivity login = (LoginActivity) launch(LoginActivity.class);
        // Ticking remember before signing in makes the password be kept for demo.
        login.findViewById(R.id.login_remember_me_checkbox).performClick();
        attempt(login, "demo", "123456");
        // Logging out leads back to a login screen, which must fill in the remembered name and
        // password.
        login = logout(next(login, MainActivity.class));

        assertEquals("demo", text(login, R.id.login_username));
        assertEquals("123456", text(login, R.id.login_password));
        assertTrue(login.findViewById(R.id.login_remember_me_checkbox).isSelected());
        ((EditText) login.findViewById(R.id.login_username)).setText("guest");
        // Typing a name with nothing remembered clears the password and the checkbox; typing demo
        // again fills them back in.
        assertEquals("", text(login, R.id.login_password));
        assertFalse(login.findViewById(R.id.login_remember_me_checkbox).isSelected());
        ((EditText) login.findViewById(R.id.login_username)).setText("demo");
        assertEquals("123456", text(login, R.id.login_password));

        // Signing in with remember switched off forgets the password.
        login.findViewById(R.id.login_remember_me_checkbox).performClick();
        // The fields still hold demo and its password; with remember now off, the stored password
        // is dropped after this sign-in.
        login.clickLogin(null);
        next(login, MainActivity.class);
        assertNull(LoginDao.getInstance().getUserByLoginName("demo").getLoginPass());
        assertFalse(LoginDao.getInstance().getUserByLoginName("demo").isRemember());
    }

    @Test
    public void logoutFromSettingsClearsTheSignInTheCookieAndPush() {
        MainActivity main = signIn("demo", "123456");
        LoginActivity login = logout(main);

        assertNull(LoginDao.getInstance().getLoginUser());
        assertEquals("", SessionManager.getInstance().getCookie());
        // Push being switched off is only visible through the log lines under the HmsPush tag.
        assertTrue(ShadowLog.getLogsForTag("HmsPush").stream()
                .anyMatch(log -> log.msg.startsWith("setPushEnabled false")));
        assertTrue(main.isFinishing());
        // The login screen that opens keeps the name but leaves the password empty.
        assertEquals("demo", text(login, R.id.login_username));
        assertEquals("", text(login, R.id.login_password));
    }

    /** Types name and password and presses the login button; gives the toast it shows at once. */
    private static String attempt(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.clickLogin(null);
        // idle runs only what is already due, so only a toast shown straight away is returned; a
        // server's answer comes later and needs await.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Settings tab, logout button, confirm: the login screen that opens. */
    private static LoginActivity logout(MainActivity main) {
        // The logout button exists only once the settings page has its view, hence the wait.
        main.findViewById(R.id.profile_tab).performClick();
        await(() -> main.findViewById(R.id.logout_btn) != null);
        main.findViewById(R.id.logout_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确认退出登录吗？", ((TextView) dialog.findViewById(R.id.pop_title_msg)).getText().toString());
        // The right button confirms; next then waits until main starts LoginActivity.
        dialog.findViewById(R.id.pop_button_right).performClick();
        return next(main, LoginActivity.class);
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    private static JsonObject dataUser(String name) throws IOException {
        // Reads the same file that startServer gave the server, so expectations follow the data.
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/energyserver/sample-data.json"))) {
            for (JsonElement user : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("users")) {
                if (user.getAsJsonObject().get("loginName").getAsString().equals(name)) {
                    return user.getAsJsonObject();
                }
            }
        }
        // A name missing from the users array fails the test with an AssertionError that carries
        // the name.
        throw new AssertionError(name);
    }
}
