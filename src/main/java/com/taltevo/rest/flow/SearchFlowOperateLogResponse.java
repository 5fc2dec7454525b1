/*
 * One page of operation log entries plus the anchor for the next page, both read-only here.
 */
package com.taltevo.rest.flow;

import java.util.List;

public class SearchFlowOperateLogResponse {
    private Long nextPageAnchor;
    private List<FlowOperateLogDTO> logs;

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public List<FlowOperateLogDTO> getLogs() {
        return logs;
    }
}
