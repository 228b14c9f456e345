/*
 * Sends chart and table queries for water data and hands the parsed result to a callback. Both
 * loaders pick an endpoint path from the Cycle and send id, the WaterType value, date and an enc
 * value from generateEnc as form fields, with the session cookie attached. They queue the request
 * through RequestManager. A reply that passes checkResponse is parsed with Gson into a
 * ResponseObject around the payload class, then passed to back.onSuccess with its status and raw
 * text. A reply that fails the check calls nothing, and a network error goes to the default
 * EventBus instead of the callback.
 */
package com.alvatec.ydb.api;

import com.google.gson.Gson;
import com.alvatec.ydb.model.Cycle;
import com.alvatec.ydb.model.WaterTableModel;
import com.alvatec.ydb.model.WaterType;
import com.alvatec.ydb.response.AccumulatedResponse;
import com.alvatec.ydb.response.IWater;
import com.alvatec.ydb.response.PressureResponse;
import com.alvatec.ydb.response.TempResponse;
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

public class WaterApi extends BaseApi {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static WaterApi instance = new WaterApi();

    private WaterApi() {
    }

    public static WaterApi getInstance() {
        return instance;
    }

    /**
     * The waterType decides both the type field sent and the class the data is parsed into, so the
     * caller receives an IWater and must check the same WaterType to know which response class it
     * holds.
     */
    public void loadChart(final String id, final String date, final WaterType waterType, final Cycle cycle,final VolleyCallBack<IWater> back){
        StringBuffer urlBuffer = new StringBuffer("http://m.energy.example/mobile/water/analyze");
        // Each of DAY, MONTH and YEAR maps to its own chart endpoint under the same base path.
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
                if (checkResponse(s)){
                    // ParentType pairs ResponseObject with the payload class so Gson gets a Type
                    // that carries the payload class, which a plain class token would not.
                    ParentType type = null;
                    if (waterType == WaterType.ACCUMULATED){
                        type = new ParentType(ResponseObject.class,AccumulatedResponse.class);
                    }else if (waterType == WaterType.TEMP){
                        type = new ParentType(ResponseObject.class,TempResponse.class);
                    }else if (waterType == WaterType.PRESSURE){
                        type = new ParentType(ResponseObject.class,PressureResponse.class);
                    }
                    ResponseObject<IWater> chartResponse = new Gson().fromJson(s, type.getType());
                    // The reply is parsed even when no callback is given; a null back just drops
                    // the result.
                    if (back!=null){
                        back.onSuccess(chartResponse.getData(),chartResponse.getStatus(),s);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are broadcast rather than sent to back, so subscribers on the default
                // EventBus handle them and back only ever sees successes.
                EventBus.getDefault().post(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> map = new HashMap<>();
                map.put("id",id);
                map.put("type",String.valueOf(waterType.getValue()));
                map.put("date",date);
                map.put("enc",generateEnc(id,String.valueOf(waterType.getValue()),date));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The cookie is read when Volley asks for headers while running the request, not
                // at the moment loadChart is called.
                header.put("Cookie", SessionManager.getInstance().getCookie());
                return header;
            }
        },urlBuffer.toString());
    }

    /**
     * Same request shape as loadChart, but against the data endpoints, and the payload is always a
     * WaterTableModel whatever the WaterType.
     */
    public void loadTable(final String id, final String date, final WaterType waterType, final Cycle cycle,final VolleyCallBack<WaterTableModel> back){
        StringBuffer urlBuffer = new StringBuffer("http://m.energy.example/mobile/water/analyze");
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
                    ParentType type = new ParentType(ResponseObject.class,WaterTableModel.class);
                    ResponseObject<WaterTableModel> tableResponse = new Gson().fromJson(s,type.getType());
                    if (back!=null){
                        back.onSuccess(tableResponse.getData(),tableResponse.getStatus(),s);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> map = new HashMap<>();
                map.put("id",id);
                map.put("type",String.valueOf(waterType.getValue()));
                map.put("date",date);
                map.put("enc",generateEnc(id,String.valueOf(waterType.getValue()),date));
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
