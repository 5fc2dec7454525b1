/*
 * Read-only holder for the display name of one flow service type.
 */
package com.taltevo.rest.flow;

public class FlowServiceTypeDTO {
    private String serviceName;

    public String getServiceName() {
        return serviceName;
    }
}
