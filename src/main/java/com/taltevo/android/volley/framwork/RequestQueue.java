package com.taltevo.android.volley.framwork;

import com.android.volley.Network;

public class RequestQueue extends com.android.volley.RequestQueue {

    public RequestQueue(com.android.volley.Cache cache, Network network) {
        super(cache, network);
    }
}
