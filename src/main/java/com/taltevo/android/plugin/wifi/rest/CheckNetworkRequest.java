/*
 * A bare GET whose body is ignored: any successful reply becomes an empty CheckNetworkRestResponse
 * for the completion callback, and any error goes to the failure callback with its message. call
 * queues the request through RestRequestManager, and caching is off, so each check goes to the
 * network.
 */
package com.taltevo.android.plugin.wifi.rest;

import android.content.Context;

import com.taltevo.android.volley.framwork.NetworkResponse;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.framwork.Response;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

/**
 * Checks that a page can be reached (GET); the answer goes to the callback.
 */
public class CheckNetworkRequest extends Request<CheckNetworkRestResponse> {

    private final Context context;
    private final CheckNetworkRestCallback callback;

    public CheckNetworkRequest(Context context, String url, CheckNetworkRestCallback callback) {
        super(Method.GET, url, null);
        this.context = context;
        this.callback = callback;
        setShouldCache(false);
    }

    public void call() {
        RestRequestManager.addRequest(this, context);
    }

    @Override
    protected Response<CheckNetworkRestResponse> parseNetworkResponse(NetworkResponse response) {
        // The body is never inspected; a null cache entry matches setShouldCache(false).
        return Response.success(new CheckNetworkRestResponse(), null);
    }

    @Override
    protected void deliverResponse(CheckNetworkRestResponse response) {
        callback.onCheckNetworkComplete(this, response);
    }

    @Override
    public void deliverError(com.android.volley.VolleyError error) {
        callback.onCheckNetworkFailed(this, error.getMessage());
    }
}
