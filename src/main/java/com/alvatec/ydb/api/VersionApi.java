/*
 * Asks the mobile server for the current version record and passes the decoded UpdateResponse to
 * the callback. The body holds only a fixed type string and an enc built from it, and the session
 * cookie from SessionManager is sent as a header. Bodies refused by checkResponse are dropped
 * without calling back. Transport errors go to the EventBus default bus.
 */
package com.alvatec.ydb.api;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.alvatec.ydb.update.UpdateResponse;
import com.android.volley.AuthFailureError;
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

public class VersionApi extends BaseApi {

    private static VersionApi instance = new VersionApi();

    private VersionApi() {
    }

    public static VersionApi getInstance() {
        return instance;
    }

    public void loadVersion(final VolleyCallBack<UpdateResponse> callBack) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://m.energy-monitor.example/mobile/setting/getVersion.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        // The callback runs only for accepted bodies. For a rejected one the
                        // caller gets no call at all, neither success nor error.
                        if (checkResponse(json)) {
                            ParentType pType = new ParentType(ResponseObject.class, UpdateResponse.class);
                            ResponseObject<UpdateResponse> object = new Gson().fromJson(json, pType.getType());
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
                // The constant aos_upb is both the type field and the only enc input, so a change
                // to one must be made to both.
                params.put("type", "aos_upb");
                params.put("enc", generateEnc("aos_upb"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Cookie", SessionManager.getInstance().getCookie());
                // Only the header names are logged, not the cookie value.
                LogUtils.d("request header = " + header.keySet().toString());
                return header;
            }
        };
        RequestManager.addRequest(stringRequest, "http://m.energy-monitor.example/mobile/setting/getVersion.json");
    }

}
