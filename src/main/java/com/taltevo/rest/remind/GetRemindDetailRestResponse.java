/*
 * Returns one RemindDTO as the payload of the RestResponseBase envelope, which stays null until
 * setResponse is called.
 */
package com.taltevo.rest.remind;

import com.taltevo.rest.RestResponseBase;

public class GetRemindDetailRestResponse extends RestResponseBase {
    private RemindDTO response;

    public RemindDTO getResponse() {
        return response;
    }

    public void setResponse(RemindDTO response) {
        this.response = response;
    }
}
