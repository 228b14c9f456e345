/*
 * Loads energy wastage data: a summary, the company online chart, and a consumption chart for one
 * WastageType. All three post to the mobile server with the session cookie from SessionManager and
 * decode a ResponseObject whose data is the target model. Data, status and raw JSON reach the
 * callback only when checkResponse accepts the body. The two chart calls share WastageChartModel
 * as their result, while the summary uses WastageResonse. Transport failures are posted on the
 * EventBus default bus, not sent to the callback.
 */
package com.alvatec.ydb.api;

import com.google.gson.Gson;
import com.alvatec.ydb.model.WastageChartModel;
import com.alvatec.ydb.model.WastageType;
import com.alvatec.ydb.response.WastageResonse;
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

public class WastageApi extends BaseApi {

    private static WastageApi instance = new WastageApi();

    private WastageApi() {
    }

    public static WastageApi getInstance() {
        return instance;
    }


    /**
     * Takes only the callback. The request is set apart by its URL, the cookie and an enc computed
     * with no inputs.
     */
    public void loadEnergyWastage(final VolleyCallBack<WastageResonse> callBack) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://m.energy-monitor.example/mobile/charts/getEnergyWastage.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        if (checkResponse(json)) {

                            ParentType pType = new ParentType(ResponseObject.class, WastageResonse.class);
                            ResponseObject<WastageResonse> object = new Gson().fromJson(json, pType.getType());
                            // With a null callback the request is still sent and checked, but the
                            // decoded result is discarded.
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
                // No data fields are sent, so enc is generated with no arguments, as logout does.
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
        RequestManager.addRequest(stringRequest, "http://m.energy-monitor.example/mobile/charts/getEnergyWastage.json");
    }

    /**
     * Same request shape as loadEnergyWastage. Only the endpoint and the result type,
     * WastageChartModel, differ.
     */
    public void loadCompanyOnlineChart(final VolleyCallBack<WastageChartModel> callBack) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://m.energy-monitor.example/mobile/chart/getCompanyOnlineChartData.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        if (checkResponse(json)) {

                            ParentType pType = new ParentType(ResponseObject.class, WastageChartModel.class);
                            ResponseObject<WastageChartModel> object = new Gson().fromJson(json, pType.getType());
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
        RequestManager.addRequest(stringRequest, "http://m.energy-monitor.example/mobile/chart/getCompanyOnlineChartData.json");
    }

    /**
     * Adds the WastageType as the type field, and decodes the same chart model as
     * loadCompanyOnlineChart.
     */
    public void loadConsumeChart(final WastageType wastageType, final VolleyCallBack<WastageChartModel> callBack) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://m.energy-monitor.example/mobile/chart/getConsumeChartData.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        if (checkResponse(json)) {

                            ParentType pType = new ParentType(ResponseObject.class, WastageChartModel.class);
                            ResponseObject<WastageChartModel> object = new Gson().fromJson(json, pType.getType());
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
                // The constant's name is lower-cased, so a constant named FOO is sent as foo.
                // Renaming a constant therefore changes the value the server receives.
                params.put("type", wastageType.name().toLowerCase());
                // enc is built from the same lower-cased string, so the field and enc always
                // agree.
                params.put("enc", generateEnc(wastageType.name().toLowerCase()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Cookie", SessionManager.getInstance().getCookie());
                return header;
            }
        };
        // The endpoint URL is passed again as the second argument, as in the other two methods.
        RequestManager.addRequest(stringRequest, "http://m.energy-monitor.example/mobile/chart/getConsumeChartData.json");
    }
}
