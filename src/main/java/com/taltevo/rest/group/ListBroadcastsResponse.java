/*
 * Returns one page of BroadcastDTO items together with a Long nextPageAnchor and a count that is
 * typed as a String.
 */
package com.taltevo.rest.group;

import java.util.List;

public class ListBroadcastsResponse {
    private List<BroadcastDTO> broadcasts;
    private Long nextPageAnchor;
    private String count;

    public List<BroadcastDTO> getBroadcasts() {
        return broadcasts;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public String getCount() {
        return count;
    }
}
