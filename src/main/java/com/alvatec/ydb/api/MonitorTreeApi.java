/*
 * Loads the monitor tree for one MonitorType from the mobile server and decodes it as a list of
 * MonitorModel for the callback. The body sends the type's numeric value together with an enc
 * computed from it, and the session cookie from SessionManager goes in a header. Bodies rejected
 * by checkResponse are dropped without a callback, and transport errors are posted on the EventBus
 * default bus.
 */
package com.alvatec.ydb.api;

import com.google.gson.Gson;
import com.alvatec.ydb.model.MonitorModel;
import com.alvatec.ydb.model.MonitorType;
import com.android.volley.AuthFailureError;
import com.alvatec.ydb.volley.ParentType;
import com.android.volley.Request;
import com.alvatec.ydb.volley.RequestManager;
import com.android.volley.Response;
import com.alvatec.ydb.volley.ResponseList;
import com.alvatec.ydb.volley.VolleyCallBack;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MonitorTreeApi extends BaseApi {

    private static MonitorTreeApi instance = new MonitorTreeApi();

    private MonitorTreeApi() {
    }

    public static MonitorTreeApi getInstance() {
        return instance;
    }

    /**
     * monitorType must not be null. getParams dereferences it only when Volley builds the body, so
     * a null would fail on Volley's thread, not at this call.
     */
    public void loadMonitorTree(final MonitorType monitorType, final VolleyCallBack<List<MonitorModel>> back) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://m.energy-monitor.example/mobile/getMonitorTree.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        if (checkResponse(json)) {
                            ParentType pType = new ParentType(ResponseList.class, MonitorModel.class);
                            ResponseList<MonitorModel> list = new Gson().fromJson(json, pType.getType());
                            if (back != null) {
                                back.onSuccess(list.getData(), list.getStatus(), json);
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
                // The type field and the enc input both use getValue as a decimal string, so the
                // two always match.
                params.put("type", String.valueOf(monitorType.getValue()));
                params.put("enc", generateEnc(String.valueOf(monitorType.getValue())));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                // If no login has stored a cookie yet, the header carries whatever getCookie
                // returns at that moment.
                header.put("Cookie", SessionManager.getInstance().getCookie());
                return header;
            }
        };
        RequestManager.addRequest(stringRequest, "http://m.energy-monitor.example/mobile/getMonitorTree.json");
    }

}
