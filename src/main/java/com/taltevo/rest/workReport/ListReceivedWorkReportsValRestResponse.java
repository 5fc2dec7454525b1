/*
 * Extends RestResponseBase with a ListWorkReportsValResponse payload, the offset-paged list of
 * WorkReportValDTO entries.
 */
package com.taltevo.rest.workReport;

import com.taltevo.rest.RestResponseBase;

public class ListReceivedWorkReportsValRestResponse extends RestResponseBase {
    private ListWorkReportsValResponse response;

    public ListWorkReportsValResponse getResponse() {
        return response;
    }

    public void setResponse(ListWorkReportsValResponse response) {
        this.response = response;
    }
}
