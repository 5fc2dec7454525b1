/*
 * Filters a group's members by a status byte and a keyword, with a Byte flag for including the
 * creator and a page anchor that can also be read back.
 */
package com.taltevo.rest.group;

public class ListMemberInStatusCommand {
    private Long groupId;
    private String keyword;
    private Byte includeCreator;
    private Long pageAnchor;
    /**
     * GroupMemberStatus.fromCode accepts this Byte and returns null when it is null or outside the
     * codes 0 to 4.
     */
    private Byte status;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setIncludeCreator(Byte includeCreator) {
        this.includeCreator = includeCreator;
    }

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }
}
