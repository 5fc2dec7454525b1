/*
 * Request naming one organization by id, through a setter only.
 */
package com.taltevo.rest.organization;

public class GetOrganizationDetailByIdCommand {
    private Long id;

    public void setId(Long id) {
        this.id = id;
    }
}
