/*
 * Fetches the message log list for one login name from the message server and gives the callback a
 * List of MessageModel decoded from a ResponseList. The request carries the session cookie held by
 * SessionManager, so it relies on an earlier login having stored one. Bodies refused by
 * checkResponse are dropped, and transport errors go to the EventBus default bus.
 */
package com.alvatec.ydb.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.alvatec.ydb.model.MessageModel;
import com.android.volley.AuthFailureError;
import com.alvatec.ydb.volley.ParentType;
import com.android.volley.Request;
import com.alvatec.ydb.volley.RequestManager;
import com.android.volley.Response;
import com.alvatec.ydb.volley.ResponseList;
import com.alvatec.ydb.volley.VolleyCallBack;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MessageLogApi extends BaseApi {

    private static MessageLogApi instance = new MessageLogApi();

    private MessageLogApi() {
    }

    public static MessageLogApi getInstance() {
        return instance;
    }


    /**
     * A non-empty time is sent as given. A null or empty time is replaced by a value computed when
     * Volley builds the body, not when this method is called.
     */
    public void loadMessageLogs(final String loginName, final String time, final VolleyCallBack<List<MessageModel>> back) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://msg.energy-monitor.example/web/msg/getMsgLogList.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        if (checkResponse(json)) {
                            ParentType pType = new ParentType(ResponseList.class, MessageModel.class);
                            ResponseList<MessageModel> list = new Gson().fromJson(json, pType.getType());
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
                params.put("loginName", loginName);
                // In both branches enc is built from loginName and the exact time string that is
                // sent, so the field and enc always agree.
                if (!TextUtils.isEmpty(time)) {
                    params.put("time", time);
                    params.put("enc", generateEnc(loginName, time));
                } else {
                    // no time given: default to one day back
                    Calendar calendar = Calendar.getInstance();
                    // Example: if the body is built at 10:00 today, time becomes the epoch
                    // milliseconds for 10:00 yesterday. Calendar.add takes care of month and year
                    // rollover.
                    calendar.add(Calendar.DATE, -1);
                    params.put("time", String.valueOf(calendar.getTimeInMillis()));
                    // The calendar does not change between the two getTimeInMillis calls, so the
                    // sent time and the enc input are the same number.
                    params.put("enc", generateEnc(loginName, String.valueOf(calendar.getTimeInMillis())));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Cookie", SessionManager.getInstance().getCookie());
                return header;
            }
        };
        RequestManager.addRequest(stringRequest, "http://msg.energy-monitor.example/web/msg/getMsgLogList.json");
    }

}
