/*
 * Requests the per-day punch statuses of one month and, after the base class has handled the
 * result in the background, mirrors them into the SQLite cache kept by PunchCacheUtil. The month
 * key is taken from the command's query time, or from the current time when none is set, so the
 * cache matches the month that was asked for.
 */
package com.taltevo.android.oa.punch.rest;

import android.content.Context;

import com.taltevo.android.oa.punch.utils.PunchCacheUtil;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.techpark.punch.ListPunchMonthStatusCommand;
import com.taltevo.rest.techpark.punch.ListPunchMonthStatusResponse;
import com.taltevo.rest.techpark.punch.PunchListPunchMonthStatusRestResponse;

import java.util.Calendar;

public class ListPunchMonthStatusRequest extends RestRequestBase {

    private static final String TAG = ListPunchMonthStatusRequest.class.getSimpleName();

    public ListPunchMonthStatusRequest(Context context, ListPunchMonthStatusCommand commandObject) {
        super(context, commandObject);
        setApi("/techpark/punch/listPunchMonthStatus");
        setResponseClazz(PunchListPunchMonthStatusRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        // The cache update is queued as a separate async task after the superclass has processed
        // the result.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object o, Object... params) {
                PunchListPunchMonthStatusRestResponse response = (PunchListPunchMonthStatusRestResponse) getRestResponse();
                ListPunchMonthStatusResponse monthStatusResponse = response.getResponse();

                ListPunchMonthStatusCommand punchMonthStatusCommand = (ListPunchMonthStatusCommand) getCommand();

                Long queryTime = punchMonthStatusCommand.getQueryTime();
                // A command without a query time is treated as a request for the current month.
                if (queryTime == null) {
                    queryTime = System.currentTimeMillis();
                }
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(queryTime);
                int year = instance.get(Calendar.YEAR);
                // Calendar months are zero-based, so a query time in March gives month 2, the same
                // value PunchCacheUtil uses when reading.
                int month = instance.get(Calendar.MONTH);

                // insertMonthStatusList clears the month before writing, so a response with an
                // empty or null day list also empties that month; a null response clears it
                // through the else branch.
                if (monthStatusResponse != null) {
                    PunchCacheUtil.getInstance().insertMonthStatusList(year, month, monthStatusResponse.getDayStatus());
                }else {
                    PunchCacheUtil.getInstance().deleteMonthStaus(year, month);
                }

                return null;
            }
        });
    }
}
