/*
 * Request to list topics in a forum. It carries a community id and a visibility scope byte, and
 * pages with an anchor.
 */
package com.taltevo.rest.forum;

public class ListTopicCommand {
    private Long communityId;
    private Long forumId;
    private Long pageAnchor;
    private Byte visibilityScope;

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setForumId(Long forumId) {
        this.forumId = forumId;
    }

    /**
     * The page anchor is the only field with a getter. It is a boxed Long that stays null until
     * set, and unboxing a null anchor throws NullPointerException.
     */
    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setVisibilityScope(Byte visibilityScope) {
        this.visibilityScope = visibilityScope;
    }
}
