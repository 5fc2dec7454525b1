/*
 * One page of forum PostDTO entries plus a next-page anchor, both readable only; either may be
 * null.
 */
package com.taltevo.rest.user;

import com.taltevo.rest.forum.PostDTO;

import java.util.List;

public class ListPostResponse {
    private List<PostDTO> postDtos;
    private Long nextPageAnchor;

    public List<PostDTO> getPostDtos() {
        return postDtos;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
