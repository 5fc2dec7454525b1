package com.taltevo.android.oa.punch.event;

import com.taltevo.rest.techpark.punch.ListPunchMonthStatusResponse;

/**
 * This month's punch status as the server last gave it.
 */
public class PunchMonthStatusEvent {
    private final ListPunchMonthStatusResponse mResponse;

    public PunchMonthStatusEvent(ListPunchMonthStatusResponse response) {
        mResponse = response;
    }

    public ListPunchMonthStatusResponse getResponse() {
        return mResponse;
    }
}
