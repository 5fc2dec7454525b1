/*
 * Input for creating or editing a reminder category: colour, name, owner and the members it is
 * shared with.
 */
package com.taltevo.rest.remind;

import java.util.List;

public class CreateOrUpdateRemindCategoryCommand {
    private String colour;
    /**
     * The only field with a getter. A null id stays null rather than becoming any number.
     */
    private Long id;
    private String name;
    private Long ownerId;
    /**
     * Stored as the caller's list, so null and empty stay distinct.
     */
    private List<ShareMemberDTO> shareToMembers;

    public void setColour(String colour) {
        this.colour = colour;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setShareToMembers(List<ShareMemberDTO> shareToMembers) {
        this.shareToMembers = shareToMembers;
    }
}
