/*
 * Read-only view of one approval: its id, approval name, icon URL, owner id and a Byte owner type.
 * The class has getters but no setters.
 */
package com.taltevo.rest.general_approval;

public class GeneralApprovalDTO {
    private String iconUrl;
    private String approvalName;
    private Long ownerId;
    /**
     * The owner type is a Byte here but a String in the request commands, so a value copied
     * between them has to be converted.
     */
    private Byte ownerType;
    private Long id;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getApprovalName() {
        return approvalName;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public Byte getOwnerType() {
        return ownerType;
    }

    public Long getId() {
        return id;
    }
}
