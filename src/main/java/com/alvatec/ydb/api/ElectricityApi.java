/*
 * Requests analysis data for one monitor under the mobile/anal endpoints, picking the day, month
 * or year path from the Cycle. Both calls post id, the fixed type "monitor", the date and an enc
 * signed over those three in that order, with the stored cookie. getTable parses an accepted body
 * into an ElectricityTableModel. getChart does no parsing and leaves the raw body to the caller.
 * Network errors go to the default EventBus.
 */
package com.alvatec.ydb.api;

import com.google.gson.Gson;
import com.alvatec.ydb.model.Cycle;
import com.alvatec.ydb.model.ElectricityTableModel;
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

public class ElectricityApi extends BaseApi {
    /**
     * Eager singleton sharing BaseApi signing and status handling.
     */
    private static ElectricityApi instance = new ElectricityApi();

    private ElectricityApi() {
    }

    public static ElectricityApi getInstance() {
        return instance;
    }

    public void getChart(final String id, final String date, final Cycle cycle, final VolleyCallBack<Object> back){
        StringBuffer urlBuffer = new StringBuffer("http://m.energy.example/mobile/anal");
        // Chart path chosen by Cycle, e.g. DAY gives .../mobile/anal/chart/getDay.json.
        switch (cycle){
            case DAY:
                urlBuffer.append("/chart/getDay.json");
                break;
            case MONTH:
                urlBuffer.append("/chart/getMonth.json");
                break;
            case YEAR:
                urlBuffer.append("/chart/getYear.json");
                break;
        }
        RequestManager.addRequest(new StringRequest(Request.Method.POST, urlBuffer.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Only bodies that checkResponse accepts reach the callback.
                if (checkResponse(s)){
                    if (back!=null){
                        // No Gson parsing here: data and status are passed as null, so the caller
                        // must parse the raw string itself.
                        back.onSuccess(null,null,s);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                // Transport errors go only to EventBus listeners.
                EventBus.getDefault().post(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> map = new HashMap<>();
                map.put("id",id);
                // The type is always the literal "monitor", and it is also the middle value of the
                // signature.
                map.put("type","monitor");
                map.put("date",date);
                map.put("enc",generateEnc(id,"monitor",date));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The saved session cookie, read fresh for each request.
                header.put("Cookie", SessionManager.getInstance().getCookie());
                return header;
            }
        },urlBuffer.toString());
    }

    public void getTable(final String id, final String date, final Cycle cycle, final VolleyCallBack<ElectricityTableModel> back){
        StringBuffer urlBuffer = new StringBuffer("http://m.energy.example/mobile/anal");
        // Same Cycle mapping as getChart, under /data/ instead of /chart/.
        switch (cycle){
            case DAY:
                urlBuffer.append("/data/getDay.json");
                break;
            case MONTH:
                urlBuffer.append("/data/getMonth.json");
                break;
            case YEAR:
                urlBuffer.append("/data/getYear.json");
                break;
        }
        RequestManager.addRequest(new StringRequest(Request.Method.POST, urlBuffer.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (checkResponse(s)){
                    // Unlike getChart, the body is parsed into a single ElectricityTableModel.
                    ParentType type = new ParentType(ResponseObject.class,ElectricityTableModel.class);
                    ResponseObject<ElectricityTableModel> tableResponse = new Gson().fromJson(s,type.getType());
                    if (back!=null){
                        back.onSuccess(tableResponse.getData(),tableResponse.getStatus(),s);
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
                HashMap<String,String> map = new HashMap<>();
                map.put("id",id);
                map.put("type","monitor");
                map.put("date",date);
                // Must stay in the same id, "monitor", date order as the form fields sent above.
                map.put("enc",generateEnc(id,"monitor",date));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("Cookie", SessionManager.getInstance().getCookie());
                return header;
            }
        },urlBuffer.toString());
    }
}
