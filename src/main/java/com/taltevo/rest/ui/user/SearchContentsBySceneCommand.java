/*
 * Write-only search request: scene token, keyword, content type, page size and page anchor. The
 * boxed page size and anchor may be left null, and the Long anchor has the same type as the
 * nextPageAnchor returned in SearchContentsBySceneReponse.
 */
package com.taltevo.rest.ui.user;

public class SearchContentsBySceneCommand {
    private String sceneToken;
    private String keyword;
    private Integer pageSize;
    private String contentType;
    private Long pageAnchor;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }
}
