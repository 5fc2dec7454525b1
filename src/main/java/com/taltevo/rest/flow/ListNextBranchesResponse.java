/*
 * Read-only wrapper around the list of next-branch nodes.
 */
package com.taltevo.rest.flow;

import java.util.List;

public class ListNextBranchesResponse {
    private List<FlowNodeDTO> nodes;

    public List<FlowNodeDTO> getNodes() {
        return nodes;
    }
}
