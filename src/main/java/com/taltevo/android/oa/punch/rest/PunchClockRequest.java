package com.taltevo.android.oa.punch.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;

/**
 * Clocks in or out; the answer is checked by fetching the day status again.
 */
public class PunchClockRequest extends RestRequestBase {

    public PunchClockRequest(Context context, Object command) {
        super(context, command);
        setApi("/techpark/punch/punchClock");
    }
}
