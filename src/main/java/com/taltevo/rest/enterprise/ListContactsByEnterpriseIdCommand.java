/*
 * Request holding an enterprise id whose contacts are listed, with a read-only accessor.
 */
package com.taltevo.rest.enterprise;

public class ListContactsByEnterpriseIdCommand {
    private Long enterpriseId;

    public Long getEnterpriseId() {
        return enterpriseId;
    }
}
