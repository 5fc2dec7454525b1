/*
 * Gives three service kinds lowercase string codes; for example, POLL returns "poll" from getCode.
 */
package com.taltevo.rest.hotTag;

public enum HotTagServiceType {
    TOPIC("topic"),
    POLL("poll"),
    ACTIVITY("activity");

    private String code;

    HotTagServiceType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
