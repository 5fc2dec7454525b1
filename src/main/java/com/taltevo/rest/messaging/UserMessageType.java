/*
 * Defines a single NOTICE user message type whose code is also "NOTICE".
 */
package com.taltevo.rest.messaging;

public enum UserMessageType {
    NOTICE("NOTICE");

    private String code;

    UserMessageType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Compares with case-sensitive equals, so "notice" and null both return null.
     */
    public static UserMessageType fromCode(String code) {
        if (code != null) {
            for (UserMessageType t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
