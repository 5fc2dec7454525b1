/*
 * REST envelope around one page of flow case results, reached through getResponse().getFlowCases()
 * and getNextPageAnchor().
 */
package com.taltevo.rest.flow;

import com.taltevo.rest.RestResponseBase;

public class SearchFlowCasesRestResponse extends RestResponseBase {
    private SearchFlowCaseResponse response;

    public SearchFlowCaseResponse getResponse() {
        return response;
    }

    public void setResponse(SearchFlowCaseResponse response) {
        this.response = response;
    }
}
