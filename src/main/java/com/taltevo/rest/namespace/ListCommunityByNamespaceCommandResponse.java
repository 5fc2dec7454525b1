/*
 * Returns a page of CommunityDTO entries and a Long nextPageAnchor, which has the same type as the
 * command's pageAnchor and can be copied into it for the next request.
 */
package com.taltevo.rest.namespace;

import com.taltevo.rest.address.CommunityDTO;

import java.util.List;

public class ListCommunityByNamespaceCommandResponse {
    private Long nextPageAnchor;
    private List<CommunityDTO> communities;

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public List<CommunityDTO> getCommunities() {
        return communities;
    }
}
