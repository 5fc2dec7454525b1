/*
 * One page of posts plus the anchor for the next page, both read-only here.
 */
package com.taltevo.rest.forum;

import java.util.List;

public class ListPostCommandResponse {
    private Long nextPageAnchor;
    private List<PostDTO> posts;

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public List<PostDTO> getPosts() {
        return posts;
    }
}
