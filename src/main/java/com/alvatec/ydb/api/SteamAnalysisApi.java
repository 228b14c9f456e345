/*
 * Requests steam analysis data for one item over a day, month or year, either as chart data or as
 * table data. Both methods build the endpoint by appending a chart or data path, chosen by the
 * Cycle, to a shared base. Both send the same id, type and date fields with an enc computed from
 * them, and attach the session cookie from SessionManager. The chart call picks its response class
 * from the SteamType, so the callback receives one of three ISteam implementations. The table call
 * always decodes a SteamTableModel. Transport errors go to the EventBus default bus.
 */
package com.alvatec.ydb.api;

import com.google.gson.Gson;
import com.alvatec.ydb.model.Cycle;
import com.alvatec.ydb.model.SteamTableModel;
import com.alvatec.ydb.model.SteamType;
import com.alvatec.ydb.response.AccumulatedResponse;
import com.alvatec.ydb.response.ISteam;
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

public class SteamAnalysisApi extends BaseApi {

    private static SteamAnalysisApi instance = new SteamAnalysisApi();

    private SteamAnalysisApi() {
    }

    public static SteamAnalysisApi getInstance() {
        return instance;
    }

    /**
     * The Cycle only selects the endpoint and is never sent as a field.
     */
    public void loadSteamAnalysis(final String id, final String date, final SteamType steamType, final Cycle cycle, final VolleyCallBack<ISteam> back) {
        final StringBuffer apiUrl = new StringBuffer(
                "http://m.energy-monitor.example/mobile/steam/analyze");
        // Example: Cycle.MONTH yields the base followed by /chart/getMonth.json. A null cycle
        // throws at this switch, before any request is built.
        switch (cycle) {
            case DAY:
                apiUrl.append("/chart/getDay.json");
                break;
            case MONTH:
                apiUrl.append("/chart/getMonth.json");
                break;
            case YEAR:
                apiUrl.append("/chart/getYear.json");
                break;
        }

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                apiUrl.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        if (checkResponse(json)) {
                            // The Gson target follows the SteamType passed in, so the callback
                            // gets an AccumulatedResponse, TempResponse or PressureResponse behind
                            // ISteam. A caller can cast according to the type it requested.
                            ParentType pType = null;
                            if (steamType == SteamType.ACCUMULATED) {
                                pType = new ParentType(ResponseObject.class, AccumulatedResponse.class);
                            } else if (steamType == SteamType.TEMP) {
                                pType = new ParentType(ResponseObject.class, TempResponse.class);
                            } else if (steamType == SteamType.PRESSURE) {
                                pType = new ParentType(ResponseObject.class, PressureResponse.class);
                            }

                            ResponseObject<ISteam> object = new Gson().fromJson(json, pType.getType());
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
                params.put("id", id);
                // type is getValue as a decimal string. enc is built from id, that type string and
                // date, in the order they appear in the body.
                params.put("type", String.valueOf(steamType.getValue()));
                params.put("date", date);
                params.put("enc", generateEnc(id, String.valueOf(steamType.getValue()), date));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Cookie", SessionManager.getInstance().getCookie());
                return header;
            }
        };
        // The second argument is the full URL, including the cycle path.
        RequestManager.addRequest(stringRequest, apiUrl.toString());
    }

    /**
     * Mirrors loadSteamAnalysis but uses the data paths, and always decodes SteamTableModel
     * whatever the SteamType is.
     */
    public void loadSteamTable(final String id, final String date, final SteamType steamType, final Cycle cycle, final VolleyCallBack<SteamTableModel> back) {
        final StringBuffer apiUrl = new StringBuffer(
                "http://m.energy-monitor.example/mobile/steam/analyze");
        switch (cycle) {
            case DAY:
                // Example: Cycle.YEAR yields the base followed by /data/getYear.json.
                apiUrl.append("/data/getDay.json");
                break;
            case MONTH:
                apiUrl.append("/data/getMonth.json");
                break;
            case YEAR:
                apiUrl.append("/data/getYear.json");
                break;
        }

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                apiUrl.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        if (checkResponse(json)) {
                            ParentType pType = new ParentType(ResponseObject.class, SteamTableModel.class);
                            ResponseObject<SteamTableModel> object = new Gson().fromJson(json, pType.getType());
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
                params.put("id", id);
                params.put("type", String.valueOf(steamType.getValue()));
                params.put("date", date);
                // Same fields and enc order as the chart request, so both endpoints receive
                // identical parameters for the same arguments.
                params.put("enc", generateEnc(id, String.valueOf(steamType.getValue()), date));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Cookie", SessionManager.getInstance().getCookie());
                return header;
            }
        };
        RequestManager.addRequest(stringRequest, apiUrl.toString());
    }
}
