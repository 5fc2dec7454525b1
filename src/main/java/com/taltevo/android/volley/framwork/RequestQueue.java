package com.taltevo.android.volley.framwork;

import com.android.volley.Network;

public class RequestQueue extends com.android.volley.RequestQueue {

    public RequestQueue(com.android.volley.Cache cache, Network network) {
        super(cache, network);
    }

    /**
     * Cancels the requests whose tag equals this one. Callers tag by toString(), which makes a new
     * string each time, so Volley's own match by reference would find none.
     */
    @Override
    public void cancelAll(final Object tag) {
        cancelAll(new RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                return tag.equals(request.getTag());
            }
        });
    }
}
