/*
 * Tests AuthApi's login, token login, logout and BaseApi.checkResponse against the server the
 * tests run against. Errors the api classes post on the default EventBus are collected by an
 * Errors subscriber that is registered only for the duration of each test. post sends raw requests
 * through the app's RequestManager, with or without a session cookie, so the test sees the
 * server's raw answers and passes them to checkResponse. SessionManager's cookie is the state
 * shared between the api calls and post.
 */
package com.alvatec.ydb.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvatec.ydb.AppTestBase;
import com.alvatec.ydb.model.LoginModel;
import com.alvatec.ydb.volley.RequestManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** AuthApi and BaseApi.checkResponse against the stand-in monitoring server. */
public class AuthApiTest extends AppTestBase {
    /**
     * This session-checked endpoint is used to fetch raw answers for checkResponse.
     */
    private static final String VERSION_URL = "http://m.energy-monitor.example/mobile/setting/getVersion.json";

    /** The VolleyErrors that the api classes post on the event bus. */
    public static class Errors {
        /**
         * Messages keep posting order, and toString gives the bracketed form that one assertion
         * compares against.
         */
        final List<String> messages = new ArrayList<>();

        /**
         * EventBus only finds public subscriber methods on a public class, so both must stay
         * public.
         */
        @Subscribe
        public void onError(VolleyError error) {
            messages.add(error.getMessage());
        }
    }

    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty list.
     */
    private final Errors errors = new Errors();
    private final AuthApi api = AuthApi.getInstance();

    @Before
    public void listen() {
        // Registering for each test and unregistering afterwards stops an old instance from
        // collecting errors that belong to later tests.
        EventBus.getDefault().register(errors);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(errors);
    }

    @Test
    public void aWrongPasswordPostsTheServersMessageAndARightOneGivesTheUserAndASession() {
        // The one-element array lets the lambda store its result, since a lambda can only capture
        // effectively final locals.
        LoginModel[] user = new LoginModel[1];
        api.login("demo", "12345", (data, status, raw) -> user[0] = data);
        // A wrong password never calls back; the only sign of it is the server's message posted as
        // an error.
        await(() -> !errors.messages.isEmpty());
        assertEquals("[用户名或密码错误]", errors.messages.toString());
        assertNull(user[0]);
        // The failed login leaves the cookie empty rather than storing a session.
        assertEquals("", SessionManager.getInstance().getCookie());

        api.login("demo", "123456", (data, status, raw) -> user[0] = data);
        await(() -> user[0] != null);
        // The correct login adds no error, so the count stays at the one from the wrong password.
        assertEquals(1, errors.messages.size());
        assertTrue(SessionManager.getInstance().getCookie().startsWith("JSESSIONID="));

        // The token of the login signs in by itself.
        LoginModel[] byToken = new LoginModel[1];
        // The token from the first login is enough on its own; the same company coming back shows
        // it names the same account.
        api.loginForToken(user[0].getToken(), (data, status, raw) -> byToken[0] = data);
        await(() -> byToken[0] != null);
        assertEquals(user[0].getCompany().getName(), byToken[0].getCompany().getName());
    }

    @Test
    public void aMissingSessionIsAnswered99AndAWrongEncGetsAMessage() {
        // Without a cookie the server answers status 99, which checkResponse refuses without
        // posting anything.
        String answer = post(null, "type", "aos_upb", "enc", api.generateEnc("aos_upb"));
        assertEquals("99", JsonParser.parseString(answer).getAsJsonObject().get("status").getAsString());
        assertFalse(api.checkResponse(answer));
        assertTrue(errors.messages.isEmpty());

        boolean[] in = new boolean[1];
        api.login("guest", "guest2024", (data, status, raw) -> in[0] = true);
        await(() -> in[0]);
        String cookie = SessionManager.getInstance().getCookie();
        // An enc made from the same type value as the request is accepted within the session.
        assertTrue(api.checkResponse(post(cookie, "type", "aos_upb", "enc", api.generateEnc("aos_upb"))));

        // The enc is made from a different type value than the one sent, so the server refuses it
        // with a message, which checkResponse posts on the bus.
        answer = post(cookie, "type", "aos_upb", "enc", api.generateEnc("aos_upd"));
        assertFalse(api.checkResponse(answer));
        assertEquals(JsonParser.parseString(answer).getAsJsonObject().get("msg").getAsString(),
                errors.messages.get(0));

        // Logout ends the session that the cookie names.
        in[0] = false;
        api.logout((data, status, raw) -> in[0] = true);
        await(() -> in[0]);
        // After logout the old cookie gets the same quiet refusal as no cookie at all, so the
        // error count stays at one.
        assertFalse(api.checkResponse(post(cookie, "type", "aos_upb", "enc", api.generateEnc("aos_upb"))));
        assertEquals(1, errors.messages.size());

        // An answer with neither status 1 nor a message is refused quietly; one that is no JSON
        // posts the network error.
        assertFalse(api.checkResponse("{\"status\":\"0\"}"));
        assertEquals(1, errors.messages.size());
        assertFalse(api.checkResponse("<html>"));
        // The network error is the second message posted, after the enc refusal.
        assertEquals("网络异常，请稍后再试^", errors.messages.get(1));
    }

    /** The version check's request, sent through the app's request queue: the raw answer. */
    private static String post(String cookie, String... params) {
        String[] answer = new String[1];
        // The error listener also fills the answer, so the wait below ends even when the request
        // fails.
        RequestManager.addRequest(new StringRequest(Request.Method.POST, VERSION_URL,
                json -> answer[0] = json, error -> answer[0] = error.toString()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // params is read as name, value pairs, so it must have even length or the index i
                // + 1 runs past the end.
                for (int i = 0; i < params.length; i += 2) {
                    map.put(params[i], params[i + 1]);
                }
                return map;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Leaving out the header entirely is how the server is shown a request with no
                // session.
                if (cookie != null) {
                    headers.put("Cookie", cookie);
                }
                return headers;
            }
        }, null);
        // Blocks until one of the two listeners has filled the answer.
        await(() -> answer[0] != null);
        return answer[0];
    }
}
