/*
 * Wraps one EnterpriseNoticeDTO as the payload next to RestResponseBase's fields; null until
 * setResponse runs.
 */
package com.taltevo.rest.notice;

import com.taltevo.rest.RestResponseBase;

public class GetEnterpriseNoticeDetailRestResponse extends RestResponseBase {
    private EnterpriseNoticeDTO response;

    public EnterpriseNoticeDTO getResponse() {
        return response;
    }

    public void setResponse(EnterpriseNoticeDTO response) {
        this.response = response;
    }
}
