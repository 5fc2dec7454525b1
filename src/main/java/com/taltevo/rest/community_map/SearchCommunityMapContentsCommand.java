package com.taltevo.rest.community_map;

public class SearchCommunityMapContentsCommand {
    private Long pageAnchor;

    public Long getPageAnchor() {
        return pageAnchor;
    }
}
