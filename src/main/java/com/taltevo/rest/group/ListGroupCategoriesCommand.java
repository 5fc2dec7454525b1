/*
 * Carries one parent id as a command object.
 */
package com.taltevo.rest.group;

public class ListGroupCategoriesCommand {
    private Long parentId;

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
