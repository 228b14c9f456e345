/*
 * Fetches energy price chart data for a cycle and date with a signed POST through the shared
 * Volley queue. The body must pass checkResponse before Gson turns it into a ResponseObject of
 * CostChartModel. The callback then gets its data, its status and the raw body. Transport errors
 * go to the default EventBus instead of the callback.
 */
package com.alvatec.ydb.api;

import com.google.gson.Gson;
import com.alvatec.ydb.model.CostChartModel;
import com.alvatec.ydb.model.Cycle;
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

public class CostRequester extends BaseApi {
    /**
     * Eager singleton; the signing and status handling come from BaseApi.
     */
    private static CostRequester instance = new CostRequester();

    private CostRequester() {
    }

    public static CostRequester getInstance() {
        return instance;
    }


    public void requestCost(final Cycle cycle,final String date,final VolleyCallBack<CostChartModel> back){
        String url = "http://m.energy.example/mobile/charts/getEnergyPrice.json";
        RequestManager.addRequest(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // When checkResponse rejects the body the callback is never called; the failure
                // surfaces only through any EventBus event it posted.
                if (checkResponse(s)){
                    ParentType type = new ParentType(ResponseObject.class,CostChartModel.class);
                    ResponseObject<CostChartModel> costResponse  = new Gson().fromJson(s,type.getType());
                    // With a null callback the request is still sent, but the result is discarded.
                    if (back!=null){
                        back.onSuccess(costResponse.getData(),costResponse.getStatus(),s);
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
                // Volley calls this when sending and uses the map as the form body, with the
                // values captured at call time; enc signs the cycle value, then the date, in that
                // order.
                HashMap<String,String> map = new HashMap<>();
                map.put("type",String.valueOf(cycle.getValue()));
                map.put("date",date);
                map.put("enc",generateEnc(cycle.getValue(),date));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The saved session cookie, read fresh for each request.
                header.put("Cookie", SessionManager.getInstance().getCookie());
                return header;
            }
        },url);
    }
}
