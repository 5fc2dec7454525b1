/*
 * Search request with a keyword, a namespace id and a page anchor for paging.
 */
package com.taltevo.rest.enterprise;

public class SearchEnterpriseCommand {
    private String keyword;
    private Integer namespaceId;
    /**
     * Paging cursor; SearchEnterpriseCommandResponse returns a nextPageAnchor of the same Long
     * type.
     */
    private Long pageAnchor;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }
}
