/*
 * Posts any command object to /techpark/punch/getDayPunchLogs and reads the answer as a
 * PunchGetDayPunchLogsRestResponse; the command's type is not checked.
 */
package com.taltevo.android.rest.techpark.punch;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.techpark.punch.PunchGetDayPunchLogsRestResponse;

public class GetDayPunchLogsRequest extends RestRequestBase {

    public GetDayPunchLogsRequest(Context context, Object command) {
        super(context, command);
        setApi("/techpark/punch/getDayPunchLogs");
        setResponseClazz(PunchGetDayPunchLogsRestResponse.class);
    }
}
