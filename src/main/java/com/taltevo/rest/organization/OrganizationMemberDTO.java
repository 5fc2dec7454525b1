/*
 * Read-only member record holding only a Long id.
 */
package com.taltevo.rest.organization;

public class OrganizationMemberDTO {
    private Long id;

    public Long getId() {
        return id;
    }
}
