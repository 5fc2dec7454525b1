/*
 * Four entity kinds, each with a lowercase string code.
 */
package com.taltevo.rest.user;

public enum UserCurrentEntityType {
    COMMUNITY("community"),
    FAMILY("family"),
    ENTERPRISE("enterprise"),
    ORGANIZATION("organization");

    private String code;

    UserCurrentEntityType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Case-sensitive linear scan that returns null for null or unmatched codes, so "family" gives
     * FAMILY while "FAMILY" gives null.
     */
    public static UserCurrentEntityType fromCode(String code) {
        if (code != null) {
            for (UserCurrentEntityType t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
