/*
 * Write-only request for a module app admin check. It names a category, the current organization
 * and a module type byte.
 */
package com.taltevo.rest.forum;

public class CheckModuleAppAdminCommand {
    private Long categoryId;
    private Long currentOrgId;
    private Byte moduleType;

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCurrentOrgId(Long currentOrgId) {
        this.currentOrgId = currentOrgId;
    }

    /**
     * If decoded with ForumModuleType.fromCode, 0 gives FORUM, 1 gives ACTIVITY and 2 gives
     * ANNOUNCEMENT.
     */
    public void setModuleType(Byte moduleType) {
        this.moduleType = moduleType;
    }
}
