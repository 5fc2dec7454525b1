/*
 * Parameters for confirming a roster entry: a roster id, a family id and a target name. Only the
 * roster id can be read back.
 */
package com.taltevo.rest.activity;

public class ActivityConfirmCommand {
    private Long confirmFamilyId;
    private Long rosterId;
    private String targetName;

    public void setConfirmFamilyId(Long confirmFamilyId) {
        this.confirmFamilyId = confirmFamilyId;
    }

    public Long getRosterId() {
        return rosterId;
    }

    public void setRosterId(Long rosterId) {
        this.rosterId = rosterId;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }
}
