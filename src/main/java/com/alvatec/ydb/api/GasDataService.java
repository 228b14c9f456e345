/*
 * Fetches gas analysis data for one meter as chart data or as a table, choosing day, month or year
 * paths from the Cycle. The GasType is sent as a request parameter and also decides which response
 * class Gson builds for a chart, so one IGas callback serves accumulated, temperature and pressure
 * charts. Both calls sign id, type value and date in that order and send the stored cookie.
 * Accepted bodies reach the callback with data, status and raw text. Network errors go to the
 * default EventBus.
 */
package com.alvatec.ydb.api;

import com.google.gson.Gson;
import com.alvatec.ydb.model.Cycle;
import com.alvatec.ydb.model.GasTableModel;
import com.alvatec.ydb.model.GasType;
import com.alvatec.ydb.response.AccumulatedResponse;
import com.alvatec.ydb.response.IGas;
import com.alvatec.ydb.response.PressureResponse;
import com.alvatec.ydb.response.TempResponse;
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

public class GasDataService extends BaseApi {
    /**
     * Eager singleton sharing BaseApi signing and status handling.
     */
    private static GasDataService instance = new GasDataService();

    private GasDataService() {
    }

    public static GasDataService getInstance() {
        return instance;
    }

    public void getChart(final String id, final String date, final GasType gasType, final Cycle cycle,final VolleyCallBack<IGas> back){
        StringBuffer urlBuffer = new StringBuffer("http://m.energy.example/mobile/gas/analyze");
        // Chart path chosen by Cycle, e.g. MONTH gives .../mobile/gas/analyze/chart/getMonth.json.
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
                // A body rejected by checkResponse is never parsed and never reaches the callback.
                if (checkResponse(s)){
                    // Picks the data class from gasType: ACCUMULATED maps to AccumulatedResponse,
                    // TEMP to TempResponse and PRESSURE to PressureResponse.
                    ParentType type = null;
                    if (gasType == GasType.ACCUMULATED){
                        type = new ParentType(ResponseObject.class,AccumulatedResponse.class);
                    }else if (gasType == GasType.TEMP){
                        type = new ParentType(ResponseObject.class,TempResponse.class);
                    }else if (gasType == GasType.PRESSURE){
                        type = new ParentType(ResponseObject.class,PressureResponse.class);
                    }
                    // Declared as ResponseObject<IGas> so a single callback type serves all three;
                    // getData returns whichever concrete class was chosen above.
                    ResponseObject<IGas> chartResponse = new Gson().fromJson(s, type.getType());
                    if (back!=null){
                        back.onSuccess(chartResponse.getData(),chartResponse.getStatus(),s);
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
                // The gas type's value is sent as text, and the same text is the middle input of
                // the signature, between id and date.
                map.put("type",String.valueOf(gasType.getValue()));
                map.put("date",date);
                map.put("enc",generateEnc(id,String.valueOf(gasType.getValue()),date));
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

    /**
     * Unlike getChart, the table body always parses to a GasTableModel whatever the gasType;
     * gasType only changes the request parameters.
     */
    public void getTable(final String id, final String date, final GasType gasType, final Cycle cycle,final VolleyCallBack<GasTableModel> back){
        StringBuffer urlBuffer = new StringBuffer("http://m.energy.example/mobile/gas/analyze");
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
                    // A single fixed wrapper type is used, so no gasType branch is needed here.
                    ParentType type = new ParentType(ResponseObject.class,GasTableModel.class);
                    ResponseObject<GasTableModel> tableResponse = new Gson().fromJson(s,type.getType());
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
                map.put("type",String.valueOf(gasType.getValue()));
                map.put("date",date);
                // Must match getChart's signature order, id, type value, date, for the same
                // inputs.
                map.put("enc",generateEnc(id,String.valueOf(gasType.getValue()),date));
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
