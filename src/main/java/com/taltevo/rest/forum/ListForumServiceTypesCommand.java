/*
 * Write-only request for forum service types. It carries a category id, a module type byte and a
 * namespace id.
 */
package com.taltevo.rest.forum;

public class ListForumServiceTypesCommand {
    private Long categoryId;
    /**
     * If decoded with ForumModuleType.fromCode, only 0, 1 and 2 map to constants.
     */
    private Byte moduleType;
    private Integer namespaceId;

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setModuleType(Byte moduleType) {
        this.moduleType = moduleType;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }
}
