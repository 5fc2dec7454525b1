package com.taltevo.android.oa.punch.event;

import com.taltevo.rest.techpark.punch.GetPunchDayStatusResponse;

/**
 * Today's punch status as the server last gave it (after loading or after a punch).
 */
public class PunchDayStatusEvent {
    private final GetPunchDayStatusResponse mResponse;

    public PunchDayStatusEvent(GetPunchDayStatusResponse response) {
        mResponse = response;
    }

    public GetPunchDayStatusResponse getResponse() {
        return mResponse;
    }
}
