package com.taltevo.android.volley.vendor.impl;

import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.framwork.RequestQueue;

/**
 * The queue of REST requests, built by VolleyTrigger.initialize.
 */
public class RestRequestManager {

    public static RequestQueue mRequestQueue;

    /**
     * A null request (RestRequestBase.call() without network) is ignored.
     */
    public static void addRequest(Request request, Object tag) {
        if (request != null) {
            request.setTag(tag);
            mRequestQueue.add(request);
        }
    }

    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public static void cancelRequest(Request request) {
        if (request != null) {
            request.cancel();
        }
    }
}
