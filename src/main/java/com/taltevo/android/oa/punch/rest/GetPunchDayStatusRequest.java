/*
 * Requests one day's punch status and, after the base class has handled the result in the
 * background, mirrors it into the SQLite cache kept by PunchCacheUtil. The cache key is the day of
 * the command's query time, or of the current time when none is set, so the cached entry matches
 * the day that was asked for.
 */
package com.taltevo.android.oa.punch.rest;

import android.content.Context;

import com.taltevo.android.oa.punch.utils.PunchCacheUtil;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.techpark.punch.GetPunchDayStatusCommand;
import com.taltevo.rest.techpark.punch.GetPunchDayStatusResponse;
import com.taltevo.rest.techpark.punch.PunchGetPunchDayStatusRestResponse;

import java.util.Calendar;

public class GetPunchDayStatusRequest extends RestRequestBase {

    private static final String TAG = GetPunchDayStatusRequest.class.getSimpleName();

    public GetPunchDayStatusRequest(Context context, GetPunchDayStatusCommand commandObject) {
        super(context, commandObject);
        setApi("/techpark/punch/getPunchDayStatus");
        setResponseClazz(PunchGetPunchDayStatusRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        // The cache update is queued as a separate async task after the superclass has processed
        // the result.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object o, Object... params) {
                PunchGetPunchDayStatusRestResponse response = (PunchGetPunchDayStatusRestResponse) getRestResponse();
                GetPunchDayStatusResponse dayStatusResponse = response.getResponse();

                GetPunchDayStatusCommand punchDayStatusCommand = (GetPunchDayStatusCommand) getCommand();

                Long queryTime = punchDayStatusCommand.getQueryTime();
                // A command without a query time is treated as a request for today, so the key
                // comes from the device clock.
                if (queryTime == null) {
                    queryTime = System.currentTimeMillis();
                }
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(queryTime);
                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH);
                // Calendar months are zero-based, so a query time in March is stored as month 2;
                // PunchCacheUtil reads with the same convention.
                int day = instance.get(Calendar.DATE);

                // A null response removes any cached row for that day, so no outdated status is
                // left behind.
                if (dayStatusResponse != null) {
                    PunchCacheUtil.getInstance().insertDayStatus(year, month, day, dayStatusResponse);
                }else {
                    PunchCacheUtil.getInstance().deleteDayStatus(year, month, day);
                }

                return null;
            }
        });
    }
}
