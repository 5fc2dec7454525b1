/*
 * Read-only wrapper around a list of user selections for a flow.
 */
package com.taltevo.rest.flow;

import java.util.List;

public class ListFlowUserSelectionResponse {
    private List<FlowUserSelectionDTO> selections;

    public List<FlowUserSelectionDTO> getSelections() {
        return selections;
    }
}
