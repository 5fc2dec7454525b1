/*
 * REST envelope whose payload wraps the next-branch nodes; each FlowNodeDTO in it gives an id and
 * a node name.
 */
package com.taltevo.rest.flow;

import com.taltevo.rest.RestResponseBase;

public class ListNextBranchesRestResponse extends RestResponseBase {
    private ListNextBranchesResponse response;

    public ListNextBranchesResponse getResponse() {
        return response;
    }

    public void setResponse(ListNextBranchesResponse response) {
        this.response = response;
    }
}
