/*
 * Requests a page of notices for a scene token with a publish status byte and a page size. The
 * page anchor is the only field that can be read back.
 */
package com.taltevo.rest.ui.forum;

public class ListNoticeBySceneCommand {
    private Long pageAnchor;
    private String sceneToken;
    /**
     * pageSize is a boxed Integer, so it may be null, and nothing here sets a bound on it.
     */
    private Integer pageSize;
    private Byte publishStatus;

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setPublishStatus(Byte publishStatus) {
        this.publishStatus = publishStatus;
    }
}
