/*
 * Request holding the family id whose members are listed, with accessors.
 */
package com.taltevo.rest.family;

public class ListFamilyMembersCommand {
    private Long familyId;

    public Long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Long familyId) {
        this.familyId = familyId;
    }
}
