/*
 * REST envelope around one page of operation logs; each FlowOperateLogDTO in
 * getResponse().getLogs() points back to its flow case by id.
 */
package com.taltevo.rest.flow;

import com.taltevo.rest.RestResponseBase;

public class SearchFlowOperateLogsRestResponse extends RestResponseBase {
    private SearchFlowOperateLogResponse response;

    public SearchFlowOperateLogResponse getResponse() {
        return response;
    }

    public void setResponse(SearchFlowOperateLogResponse response) {
        this.response = response;
    }
}
