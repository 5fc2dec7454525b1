/*
 * Carries a ListRemindResponse page in the RestResponseBase envelope, the same payload type the
 * shared-reminder list uses.
 */
package com.taltevo.rest.remind;

import com.taltevo.rest.RestResponseBase;

public class ListSelfRemindsRestResponse extends RestResponseBase {
    private ListRemindResponse response;

    public ListRemindResponse getResponse() {
        return response;
    }

    public void setResponse(ListRemindResponse response) {
        this.response = response;
    }
}
