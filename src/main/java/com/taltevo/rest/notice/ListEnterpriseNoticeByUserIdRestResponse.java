/*
 * Wraps a page of notices, a ListEnterpriseNoticeResponse, as payload next to the fields inherited
 * from RestResponseBase.
 */
package com.taltevo.rest.notice;

import com.taltevo.rest.RestResponseBase;

public class ListEnterpriseNoticeByUserIdRestResponse extends RestResponseBase {
    private ListEnterpriseNoticeResponse response;

    public ListEnterpriseNoticeResponse getResponse() {
        return response;
    }

    public void setResponse(ListEnterpriseNoticeResponse response) {
        this.response = response;
    }
}
