/*
 * Names the namespace to look up by an Integer id.
 */
package com.taltevo.rest.namespace;

public class GetNamespaceDetailCommand {
    private Integer namespaceId;

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }
}
