/*
 * Extends RestResponseBase with a single WorkReportValDTO payload, null until setResponse stores
 * one.
 */
package com.taltevo.rest.workReport;

import com.taltevo.rest.RestResponseBase;

public class GetWorkReportValDetailRestResponse extends RestResponseBase {
    private WorkReportValDTO response;

    public WorkReportValDTO getResponse() {
        return response;
    }

    public void setResponse(WorkReportValDTO response) {
        this.response = response;
    }
}
