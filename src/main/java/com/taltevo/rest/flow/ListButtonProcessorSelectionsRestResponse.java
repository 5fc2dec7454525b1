/*
 * REST envelope whose payload wraps a list of user selections. Callers reach the list through
 * getResponse().getSelections(), after checking getResponse for null.
 */
package com.taltevo.rest.flow;

import com.taltevo.rest.RestResponseBase;

public class ListButtonProcessorSelectionsRestResponse extends RestResponseBase {
    private ListFlowUserSelectionResponse response;

    public ListFlowUserSelectionResponse getResponse() {
        return response;
    }

    public void setResponse(ListFlowUserSelectionResponse response) {
        this.response = response;
    }
}
