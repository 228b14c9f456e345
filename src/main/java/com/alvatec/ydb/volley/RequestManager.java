/*
 * Holds one Volley RequestQueue for the whole app. init builds and starts it, and addRequest
 * queues requests on it, so init must run before the first request.
 */
package com.alvatec.ydb.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 请求队列管理：应用启动时创建唯一的Volley请求队列
 */
public class RequestManager {
    private static RequestQueue requestQueue;

    private RequestManager() {
    }

    /**
     * A later call replaces the stored queue with a new one.
     */
    public static void init(Context context) {
        // Built by hand rather than with Volley.newRequestQueue, whose legacy HttpClient branch
        // names classes that newer platforms no longer carry.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static void addRequest(Request<?> request, Object tag) {
        // A null tag leaves any tag already on the request. A tag lets the tagged requests be
        // cancelled together through the queue's cancelAll.
        if (tag != null) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }
}
