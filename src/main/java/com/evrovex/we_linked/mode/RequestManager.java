/*
 * Holds one Volley request queue in a static field. init must run before getRequestQueue, which
 * returns null until then, and a second init replaces the queue.
 */
package com.evrovex.we_linked.mode;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全应用唯一的 Volley 请求队列, MainApplication 最先调用 init
 */
public class RequestManager {
    private static RequestQueue mRequestQueue;

    private RequestManager() {
    }

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
