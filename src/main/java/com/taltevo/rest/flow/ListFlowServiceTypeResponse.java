/*
 * Read-only wrapper around the list of flow service types being returned.
 */
package com.taltevo.rest.flow;

import java.util.List;

public class ListFlowServiceTypeResponse {
    private List<FlowServiceTypeDTO> serviceTypes;

    public List<FlowServiceTypeDTO> getServiceTypes() {
        return serviceTypes;
    }
}
