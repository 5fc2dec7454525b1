/*
 * Parameters for rejecting a roster entry: a roster id, a family id and a reason text. As in
 * ActivityConfirmCommand, only the roster id is readable back.
 */
package com.taltevo.rest.activity;

public class ActivityRejectCommand {
    private Long familyId;
    private String reason;
    private Long rosterId;

    public void setFamilyId(Long familyId) {
        this.familyId = familyId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Long getRosterId() {
        return rosterId;
    }

    public void setRosterId(Long rosterId) {
        this.rosterId = rosterId;
    }
}
