/*
 * Request holder carrying only a namespace id, settable but not readable.
 */
package com.taltevo.rest.user;

public class GetAppAgreementCommand {
    private Integer namespaceId;

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }
}
