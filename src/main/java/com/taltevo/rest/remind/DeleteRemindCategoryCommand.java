/*
 * Names one reminder category to delete by id and owner, and only the id can be read back here.
 */
package com.taltevo.rest.remind;

public class DeleteRemindCategoryCommand {
    private Long id;
    private Long ownerId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }
}
