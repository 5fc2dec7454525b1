/*
 * Carries the id of one group as a command object, filled in through its setter.
 */
package com.taltevo.rest.group;

public class DeleteGroupByIdCommand {
    private Long groupId;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
