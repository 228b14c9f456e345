/*
 * Submits a user's opinion and contact details as a signed POST with the session cookie. An
 * accepted response is parsed into a ResponseObject with untyped data, and only its status is
 * passed on, as a Boolean. The other callback arguments are null. Errors go to the default
 * EventBus.
 */
package com.alvatec.ydb.api;

import com.google.gson.Gson;
import com.android.volley.AuthFailureError;
import com.alvatec.ydb.volley.ParentType;
import com.android.volley.Request;
import com.alvatec.ydb.volley.RequestManager;
import com.android.volley.Response;
import com.alvatec.ydb.volley.ResponseObject;
import com.alvatec.ydb.volley.VolleyCallBack;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FeedbackService extends BaseApi {

    /**
     * Eager singleton sharing BaseApi signing and status handling.
     */
    private static FeedbackService instance = new FeedbackService();

    private FeedbackService() {
    }

    public static FeedbackService getInstance() {
        return instance;
    }


    public void submitFeedback(final String opinion, final String contactWay, final VolleyCallBack<Boolean> back){
        String url = "http://m.energy.example/mobile/addFeedback.json";
        RequestManager.addRequest(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A rejected body gets no callback, only any EventBus event checkResponse posted.
                if (checkResponse(s)){
                    // Object.class is used as the data type because the payload is never read;
                    // only the status is used.
                    ParentType type = new ParentType(ResponseObject.class,Object.class);
                    ResponseObject<Object> response  = new Gson().fromJson(s,type.getType());
                    if (back!=null){
                        // The data and raw-body arguments are null here, unlike in the other
                        // requesters, so callers can rely only on the Boolean.
                        back.onSuccess(Boolean.valueOf(response.getStatus()),null,null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                EventBus.getDefault().post(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                    map.put("opinion",opinion);
                    map.put("contactWay",contactWay);
               // Signed over opinion, then contactWay; a null value enters the signature as
               // "null".
               map.put("enc",generateEnc(opinion,contactWay));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The stored session cookie, read fresh for each request.
                header.put("Cookie", SessionManager.getInstance().getCookie());
                return header;
            }
        }, url);
    }
}
