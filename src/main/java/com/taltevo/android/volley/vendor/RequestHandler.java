/*
 * Connects helper classes to the Activity that owns them. Subclasses must implement call, which
 * sends a request; the progress, completion, error, cancel and result hooks default to doing
 * nothing. The Activity is kept in context for subclasses to use.
 */
package com.taltevo.android.volley.vendor;

import android.app.Activity;
import android.content.Intent;

import com.taltevo.android.volley.framwork.Request;
import com.taltevo.rest.RestResponseBase;

/**
 * Lets helper classes send requests and receive results through the screen that owns them.
 */
public abstract class RequestHandler {

    /**
     * Receives the Activity result of an intent started through requestForResult.
     */
    public interface OnRequestForResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    protected Activity context;

    public RequestHandler(Activity activity) {
        context = activity;
    }

    public abstract void call(Request request);

    public void cancel(Request request) {
    }

    public void progressShow() {
    }

    public void progressHide() {
    }

    public void onComplete(RestRequestBase request, RestResponseBase response) {
    }

    /**
     * Default reports the error as not handled by returning false; subclasses return true once
     * they have dealt with it.
     */
    public boolean onError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    public void requestForResult(OnRequestForResultListener listener, Intent intent, int requestCode) {
    }
}
