/*
 * Searches the topics of a scene by a query string and an integer search flag. Paging uses an
 * anchor, which is the only field that can be read back.
 */
package com.taltevo.rest.ui.forum;

public class SearchTopicBySceneCommand {
    private String queryString;
    private Long pageAnchor;
    private String sceneToken;
    /**
     * searchFlag is an Integer, unlike the Byte flags elsewhere in this package, so its values are
     * not limited to the byte range.
     */
    private Integer searchFlag;

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setSearchFlag(Integer searchFlag) {
        this.searchFlag = searchFlag;
    }
}
