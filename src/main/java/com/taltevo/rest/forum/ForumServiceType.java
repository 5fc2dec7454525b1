/*
 * Enumerates forum service kinds by lowercase string code; unlike the other enums here, it
 * declares no getter for the code.
 */
package com.taltevo.rest.forum;

public enum ForumServiceType {
    TOPIC("topic"),
    ACTIVITY("activity"),
    POLL("poll");

    private String code;

    ForumServiceType(String code) {
        this.code = code;
    }

    /**
     * Uses an exact, case-sensitive match: "poll" gives POLL, while "Poll", an unknown code or
     * null gives null.
     */
    public static ForumServiceType fromCode(String code) {
        if (code != null) {
            for (ForumServiceType t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
