/*
 * Carries one Integer namespace id as a command object.
 */
package com.taltevo.rest.group;

public class ListIndustryTypesCommand {
    private Integer namespaceId;

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }
}
