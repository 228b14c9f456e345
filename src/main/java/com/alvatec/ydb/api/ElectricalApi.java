/*
 * Requests electrical monitoring data for one monitor, either as chart points or as a table, and
 * picks the endpoint path from the Cycle. Both methods build the same signed POST (monitorId,
 * date, enc) with the stored session cookie and queue it through RequestManager. A body accepted
 * by checkResponse is parsed with Gson, and its data, status and raw text go to the callback.
 * Network errors are posted to the default EventBus instead; rejected bodies reach the callback
 * not at all.
 */
package com.alvatec.ydb.api;

import com.google.gson.Gson;
import com.alvatec.ydb.model.Cycle;
import com.alvatec.ydb.model.ElectricalChartModel;
import com.alvatec.ydb.model.ElectricalTableModel;
import com.android.volley.AuthFailureError;
import com.alvatec.ydb.volley.ParentType;
import com.android.volley.Request;
import com.alvatec.ydb.volley.RequestManager;
import com.android.volley.Response;
import com.alvatec.ydb.volley.ResponseList;
import com.alvatec.ydb.volley.ResponseObject;
import com.alvatec.ydb.volley.VolleyCallBack;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ElectricalApi extends BaseApi {

    /**
     * Eager singleton; both methods share BaseApi signing and status handling.
     */
    private static ElectricalApi instance = new ElectricalApi();

    private ElectricalApi() {
    }

    public static ElectricalApi getInstance() {
        return instance;
    }


    public void getChart(final String monitorId,final String date,final Cycle cycle,final VolleyCallBack<List<ElectricalChartModel>> back){
        StringBuffer urlBuffer = new StringBuffer("http://m.energy.example/mobile/energy");
        // The Cycle selects the chart path under the energy base, e.g. MONTH gives
        // .../mobile/energy/chart/getMonth.json.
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
                // Rejected bodies skip parsing and the callback.
                if (checkResponse(s)){
                    // The ResponseList wrapper is used here, so getData yields a List of
                    // ElectricalChartModel.
                    ParentType type = new ParentType(ResponseList.class,ElectricalChartModel.class);
                    ResponseList<ElectricalChartModel> chartResponse = new Gson().fromJson(s,type.getType());
                    if (back!=null){
                        back.onSuccess(chartResponse.getData(),chartResponse.getStatus(),s);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                // Errors reach listeners on the default EventBus, not the callback.
                EventBus.getDefault().post(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> map = new HashMap<>();
                // The cycle travels only in the URL; the form body and the signature carry
                // monitorId and date, signed in that order.
                map.put("monitorId",monitorId);
                map.put("date",date);
                map.put("enc",generateEnc(monitorId,date));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The stored session cookie, read fresh for each request.
                header.put("Cookie", SessionManager.getInstance().getCookie());
                return header;
            }
        },urlBuffer.toString());
    }


    public void getTable(final String monitorId,final String date,final Cycle cycle,final VolleyCallBack<ElectricalTableModel> back){
        StringBuffer urlBuffer = new StringBuffer("http://m.energy.example/mobile/energy");
        // Same Cycle mapping as getChart, but under /data/ instead of /chart/, e.g. YEAR gives
        // .../mobile/energy/data/getYear.json.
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
                // As in getChart, a rejected body gets no callback.
                if (checkResponse(s)){
                    // The single-object wrapper yields one ElectricalTableModel rather than a
                    // list.
                    ParentType type = new ParentType(ResponseObject.class,ElectricalTableModel.class);
                    ResponseObject<ElectricalTableModel> tableResponse = new Gson().fromJson(s,type.getType());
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
                map.put("monitorId",monitorId);
                map.put("date",date);
                // The signature inputs match getChart, so the same monitorId and date produce the
                // same enc for both endpoints.
                map.put("enc",generateEnc(monitorId,date));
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
