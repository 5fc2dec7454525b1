/*
 * Carries a page anchor, which can be read and set, and a club type byte as a command object.
 */
package com.taltevo.rest.group;

public class ListUserGroupPostCommand {
    private Long pageAnchor;
    private Byte clubType;

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setClubType(Byte clubType) {
        this.clubType = clubType;
    }
}
