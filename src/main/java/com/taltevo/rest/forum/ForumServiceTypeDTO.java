/*
 * Read-only holder for one forum service type, kept as a string code.
 */
package com.taltevo.rest.forum;

public class ForumServiceTypeDTO {
    private String serviceType;

    public String getServiceType() {
        return serviceType;
    }
}
