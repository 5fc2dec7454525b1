/*
 * Carries an UpdateRemindStatusResponse, which holds the origin and repeat reminders, as the
 * single payload of the RestResponseBase envelope.
 */
package com.taltevo.rest.remind;

import com.taltevo.rest.RestResponseBase;

public class UpdateRemindStatusRestResponse extends RestResponseBase {
    private UpdateRemindStatusResponse response;

    public UpdateRemindStatusResponse getResponse() {
        return response;
    }

    public void setResponse(UpdateRemindStatusResponse response) {
        this.response = response;
    }
}
