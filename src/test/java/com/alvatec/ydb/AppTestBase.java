/*
 * Drives the app's real activities under Robolectric against a MonitorServer that the JVM's HTTP
 * proxy properties point every request at. Before each test class a server starts on the sample
 * data, or the port in ydb.server.port is used instead, and after the class it stops. await pumps
 * the main looper in small steps while background threads answer, and next, nextGoingOffline,
 * launch and signIn use it to follow the app from one started screen to the next. http.proxyPort
 * is global state that tests may change to cut or redirect every later request.
 */
package com.alvatec.ydb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatec.ydb.ui.activity.LaunchActivity;
import com.alvatec.ydb.ui.activity.LoginActivity;
import com.alvatec.ydb.ui.activity.MainActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import energyserver.MonitorServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in its host (Robolectric starts BaseApplication from the manifest) against the
 * stand-in monitoring server, which the JVM's HTTP proxy setting points the app's URLs at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Shared by every test of a subclass and replaced by startServer(dataFile); it stays null when
     * an outside server is named by ydb.server.port, so stopServer then has nothing to stop.
     */
    protected static MonitorServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        startServer("stubs/energyserver/sample-data.json");
    }

    /**
     * Starts the stand-in on dataFile on a free port, or uses the one already running at
     * -Dydb.server.port (README: the app in its host against a started stand-in).
     */
    protected static void startServer(String dataFile) throws IOException {
        // A subclass may call this again with other data, so the running server is stopped first
        // and its port freed.
        if (server != null) {
            server.stop();
        }
        String port = System.getProperty("ydb.server.port");
        if (port == null) {
            // Port 0 lets the server pick any free port, which getPort reads back so the proxy
            // setting below matches it.
            server = MonitorServer.start(dataFile, 0);
            port = String.valueOf(server.getPort());
        }
        // Whatever host the app's URLs name, the request goes to this proxy and so reaches the
        // server; changing http.proxyPort later redirects every following request.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    /**
     * Frames run only as the clock moves (see await): the loading spinner's animation never ends,
     * and with a frame on every idle the looper would never be idle.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Runs the main looper until done holds: Volley answers on its own threads. The clock moves on
     * a frame at a time, so that layout passes run and lift their barrier from the queue.
     */
    protected static void await(BooleanSupplier done) {
        // The deadline is wall-clock time, not looper time, because the answers come from real
        // threads.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round moves the looper clock 20 ms and runs what is due, then sleeps for real
            // so background threads can post their results; a result posted during the sleep runs
            // in the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more step once done holds, so that work posted together with the last answer, such
        // as a layout or a toast, has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The activity that from starts next, built and shown; waits for the server's answer first. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // setup runs create, start, resume and visible, so the returned activity is laid out like
        // a shown screen.
        return Robolectric.buildActivity(type, nextIntent(from, type)).setup().get();
    }

    private static Intent nextIntent(Activity from, Class<?> type) {
        // A one-slot array lets the lambda keep the intent it polled, since getNextStartedActivity
        // hands each started intent out only once.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        // Fails with both class names when another screen was started, instead of building the
        // wrong activity.
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            fail("started " + started[0].getComponent().getClassName() + ", not " + type.getName());
        }
        return started[0];
    }

    /**
     * As next, but the network goes down once the new screen sets its view textId (the monitor's
     * name, when its monitor tree has come): the requests after that fail.
     */
    protected static <T extends Activity> T nextGoingOffline(Activity from, Class<T> type, int textId) throws IOException {
        // Picked before the screen exists, so the watcher only has to switch the proxy port.
        String dead = deadPort();
        // Only create runs here, so the text watcher is in place before the later lifecycle steps
        // start the loads that set the text.
        ActivityController<T> screen = Robolectric.buildActivity(type, nextIntent(from, type)).create();
        ((TextView) screen.get().findViewById(textId)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // From here every later request of the JVM, from any screen, goes to the dead port
                // until a test sets the port back.
                System.setProperty("http.proxyPort", dead);
            }
        });
        // The remaining lifecycle steps that setup would have run, done by hand now that the
        // listener is attached.
        return screen.start().postCreate(null).resume().visible().topActivityResumed(true).get();
    }

    /**
     * Waits for the view textId of the screen to be set (0: none), then for the network error toast
     * of the requests after it.
     */
    protected static void awaitNetworkError(Activity screen, int textId) {
        // Both conditions must hold in the same poll; with textId 0 only the toast matters, and it
        // is compared with the app's own network_error string.
        await(() -> (textId == 0 || ((TextView) screen.findViewById(textId)).length() > 0)
                && screen.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A port that nothing listens on: requests through it fail as with no network. */
    protected static String deadPort() throws IOException {
        // Binds port 0 to get a free port and closes the socket at once, so nothing listens there
        // afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    /** The app's start: LaunchActivity waits two seconds and opens the next screen. */
    protected static Activity launch(Class<? extends Activity> expected) {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The two-second delay runs on the looper clock, so idleFor moves that clock on rather
        // than waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(launch, expected);
    }

    /** From the app's start through the login screen to the main screen. */
    protected static MainActivity signIn(String name, String password) {
        LoginActivity login = (LoginActivity) launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // The click handler is called directly with a null view instead of clicking the button.
        login.clickLogin(null);
        return next(login, MainActivity.class);
    }
}
