/*
 * Request holder for an app id, count, anchor, removal flag and namespace id; the setters store
 * values unchanged, and with no getters the values can be read only through reflection.
 */
package com.taltevo.rest.user;

public class FetchPastToRecentMessageCommand {
    private Long appId;
    private Integer count;
    private Long anchor;
    /**
     * Boxed Byte, so null stays distinct from any flag value.
     */
    private Byte removeOld;
    private Integer namespaceId;

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setAnchor(Long anchor) {
        this.anchor = anchor;
    }

    public void setRemoveOld(Byte removeOld) {
        this.removeOld = removeOld;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }
}
