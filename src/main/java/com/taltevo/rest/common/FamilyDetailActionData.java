/*
 * Mutable holder of a family id and an inviter id, both nullable Longs with plain getters and
 * setters and no checks on their values.
 */
package com.taltevo.rest.common;

public class FamilyDetailActionData {
    private Long familyId;
    private Long inviterId;

    public Long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Long familyId) {
        this.familyId = familyId;
    }

    public Long getInviterId() {
        return inviterId;
    }

    public void setInviterId(Long inviterId) {
        this.inviterId = inviterId;
    }
}
