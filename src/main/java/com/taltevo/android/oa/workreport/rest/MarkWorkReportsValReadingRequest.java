/*
 * Calls /workReport/markWorkReportsValReading with no command body and sets no response class.
 */
package com.taltevo.android.oa.workreport.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;

public class MarkWorkReportsValReadingRequest extends RestRequestBase {

    public MarkWorkReportsValReadingRequest(Context context) {
        super(context);
        setApi("/workReport/markWorkReportsValReading");
    }
}
