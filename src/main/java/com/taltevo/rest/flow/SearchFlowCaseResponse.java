/*
 * One page of flow case search results plus the anchor for the next page, both read-only here.
 */
package com.taltevo.rest.flow;

import java.util.List;

public class SearchFlowCaseResponse {
    private Long nextPageAnchor;
    private List<FlowCaseDTO> flowCases;

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public List<FlowCaseDTO> getFlowCases() {
        return flowCases;
    }
}
