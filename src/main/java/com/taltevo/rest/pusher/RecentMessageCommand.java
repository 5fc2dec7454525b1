/*
 * Request for recent messages: an anchor, a count and a namespace id. Each is a boxed value stored
 * without checks, so null, zero or negative counts pass through unchanged.
 */
package com.taltevo.rest.pusher;

public class RecentMessageCommand {
    private Long anchor;
    private Integer count;
    private Integer namespaceId;

    public void setAnchor(Long anchor) {
        this.anchor = anchor;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }
}
