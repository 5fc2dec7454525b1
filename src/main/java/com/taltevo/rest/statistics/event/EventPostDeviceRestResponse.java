/*
 * REST response wrapper that adds a StatPostDeviceResponse payload to what RestResponseBase holds,
 * with a plain getter and setter.
 */
package com.taltevo.rest.statistics.event;

import com.taltevo.rest.RestResponseBase;

public class EventPostDeviceRestResponse extends RestResponseBase {
    private StatPostDeviceResponse response;

    public StatPostDeviceResponse getResponse() {
        return response;
    }

    public void setResponse(StatPostDeviceResponse response) {
        this.response = response;
    }
}
