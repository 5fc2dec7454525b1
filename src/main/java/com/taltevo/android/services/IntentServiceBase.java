package com.taltevo.android.services;

import android.app.IntentService;

import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

/**
 * A background service that sends its requests through the app's queue (tagged with itself).
 */
public abstract class IntentServiceBase extends IntentService {

    public IntentServiceBase() {
        this(IntentServiceBase.class.getSimpleName());
    }

    public IntentServiceBase(String name) {
        super(name);
    }

    public void executeRequest(Request request) {
        RestRequestManager.addRequest(request, this);
    }
}
