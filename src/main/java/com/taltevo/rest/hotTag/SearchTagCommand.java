/*
 * Holds a tag search: a keyword, a Long page anchor for paging and a service type string. Only the
 * keyword can be read back here.
 */
package com.taltevo.rest.hotTag;

public class SearchTagCommand {
    private String keyword;
    private Long pageAnchor;
    private String serviceType;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
}
