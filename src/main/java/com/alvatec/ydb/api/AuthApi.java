/*
 * Wraps the account endpoints in one shared instance: two login calls that post either credentials
 * or a token, a logout call, and two readers of the login row stored through LoginDao. Both login
 * requests save the server's Set-Cookie header in SessionManager while the response is parsed.
 * Logout, and the requests in the sibling API classes, send that stored cookie back, so a login
 * must complete before they can carry a session. Callers hear of results through the
 * VolleyCallBack only when checkResponse accepts the body. Transport errors are posted on the
 * EventBus default bus instead.
 */
package com.alvatec.ydb.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.alvatec.ydb.db.LoginDao;
import com.alvatec.ydb.db.LoginTable;
import com.alvatec.ydb.model.LoginModel;
import com.alvatec.ydb.ui.BaseApplication;
import com.alvatec.ydb.util.PreferenceUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.alvatec.ydb.volley.ParentType;
import com.android.volley.Request;
import com.alvatec.ydb.volley.RequestManager;
import com.android.volley.Response;
import com.alvatec.ydb.volley.ResponseObject;
import com.alvatec.ydb.volley.VolleyCallBack;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AuthApi extends BaseApi {

    /**
     * Created eagerly when the class loads, and the private constructor blocks any other instance,
     * so every caller shares this one.
     */
    private static AuthApi instance = new AuthApi();

    private AuthApi() {
    }

    public static AuthApi getInstance() {
        return instance;
    }

    /**
     * Returns an empty string, never null, when no login row is stored, so callers can test with
     * isEmpty instead of a null check.
     */
    public String getLoginName() {
        LoginTable table = LoginDao.getInstance().getLoginUser();
        return table == null ? "" : table.getLoginName();
    }

    /**
     * Rebuilds the last login result from the raw response JSON kept in the login row, using the
     * same ResponseObject<LoginModel> shape that the login callback parses. Returns null when
     * there is no row or when the saved JSON is null or empty.
     */
    public LoginModel getCachedLogin() {
        LoginTable table = LoginDao.getInstance().getLoginUser();
        if (table != null) {
            String json = table.getLoginJson();
            if (!TextUtils.isEmpty(json)) {
                // ParentType gives Gson the full generic type ResponseObject<LoginModel>, which a
                // plain class literal would lose.
                ParentType pType = new ParentType(ResponseObject.class, LoginModel.class);
                ResponseObject<LoginModel> object = new Gson().fromJson(json, pType.getType());
                return object.getData();
            }
            return null;
        }
        return null;
    }

    /**
     * The callback receives the decoded LoginModel, the status and the raw JSON. That raw JSON is
     * the form getCachedLogin expects to find in the login row.
     */
    public void login(final String username, final String password, final VolleyCallBack<LoginModel> back) {
        LogUtils.i("=====================login====================================");
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://m.energy-monitor.example/mobile/login.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        // A body rejected by checkResponse is dropped here and the callback is
                        // never called.
                        if (checkResponse(json)) {
                            ParentType pType = new ParentType(ResponseObject.class, LoginModel.class);
                            ResponseObject<LoginModel> object = new Gson().fromJson(json, pType.getType());
                            if (back != null) {
                                back.onSuccess(object.getData(), object.getStatus(), json);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network and HTTP failures skip the callback entirely, so a screen must
                        // be subscribed on the EventBus to react to them.
                        EventBus.getDefault().post(volleyError);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the form body, so the device checks and
                // the preference read below run at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("pwd", password);
                // The AppInfoHelper checks run in order and the first match wins. Only the second
                // branch adds deviceToken, which is an empty string if none was saved.
                if(AppInfoHelper.getInstance().isMiui()) {
                    params.put("brand", "miui");
                }else if(AppInfoHelper.getInstance().isHmsDevice())
                {
                    String deviceToken = PreferenceUtils.getString(BaseApplication.appContext, "deviceToken", "");
                    params.put("brand", "emui");
                    params.put("deviceToken", deviceToken);
                }else
                {
                    params.put("brand", "other");
                }
                // enc is built from the same username and password values that are sent as fields.
                params.put("enc", generateEnc(username, password));
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // This runs on Volley's worker thread before the listener, so the cookie is stored
                // before onResponse runs. If the header is missing, get returns null and that null
                // is passed to setCookie.
                String tCookie = response.headers.get("Set-Cookie");
                SessionManager.getInstance().setCookie(tCookie);
                return super.parseNetworkResponse(response);
            }
        };
        RequestManager.addRequest(stringRequest, "http://m.energy-monitor.example/mobile/login.json");
    }

    /**
     * Same flow as login, but authenticated by a token alone. enc covers only the token, and the
     * new session cookie is captured the same way.
     */
    public void loginForToken(final String token, final VolleyCallBack<LoginModel> back) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://m.energy-monitor.example/mobile/loginForToken.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        if (checkResponse(json)) {
                            ParentType pType = new ParentType(ResponseObject.class, LoginModel.class);
                            ResponseObject<LoginModel> object = new Gson().fromJson(json, pType.getType());
                            if (back != null) {
                                back.onSuccess(object.getData(), object.getStatus(), json);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        EventBus.getDefault().post(volleyError);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("enc", generateEnc(token));
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String tCookie = response.headers.get("Set-Cookie");
                SessionManager.getInstance().setCookie(tCookie);
                return super.parseNetworkResponse(response);
            }
        };
        RequestManager.addRequest(stringRequest, "http://m.energy-monitor.example/mobile/loginForToken.json");
    }

    public void logout(final VolleyCallBack callBack) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://m.energy-monitor.example/system/logout.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        if (checkResponse(json)) {
                            // The data field is decoded as a plain Object, so the callback gets
                            // Gson's untyped form of it.
                            ParentType pType = new ParentType(ResponseObject.class, Object.class);
                            ResponseObject<Object> object = new Gson().fromJson(json, pType.getType());
                            if (callBack != null) {
                                callBack.onSuccess(object.getData(), object.getStatus(), json);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        EventBus.getDefault().post(volleyError);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("enc", generateEnc());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Cookie", SessionManager.getInstance().getCookie());
                return header;
            }
        };
        // Passes this instance as the second argument, where the other calls pass the URL.
        RequestManager.addRequest(stringRequest, this);
    }

}
