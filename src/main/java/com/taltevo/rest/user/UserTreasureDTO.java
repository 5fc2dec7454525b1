/*
 * Read-only holder of a URL, its status byte, a count and a second status byte, none of them
 * assigned by the class itself.
 */
package com.taltevo.rest.user;

public class UserTreasureDTO {
    private Byte urlStatus;
    private String url;
    private Long count;
    private Byte status;

    public Byte getUrlStatus() {
        return urlStatus;
    }

    public String getUrl() {
        return url;
    }

    public Long getCount() {
        return count;
    }

    public Byte getStatus() {
        return status;
    }
}
