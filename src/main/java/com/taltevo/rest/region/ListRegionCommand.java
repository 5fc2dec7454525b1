/*
 * Filters for listing regions: scope and status byte codes, a parent id and a keyword. Each is
 * nullable and stored as set, and only keyword has a getter here.
 */
package com.taltevo.rest.region;

public class ListRegionCommand {
    private Byte scope;
    private Byte status;
    private Long parentId;
    private String keyword;

    public void setScope(Byte scope) {
        this.scope = scope;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
