/*
 * Enumerates post content kinds by lowercase string code and maps a code back to its constant.
 */
package com.taltevo.rest.forum;

public enum PostContentType {
    TEXT("text"),
    IMAGE("image"),
    AUDIO("audio"),
    VIDEO("video");

    private String code;

    PostContentType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Uses a case-sensitive scan over values(): "video" gives VIDEO, while "Video", an unknown
     * code or null gives null.
     */
    public static PostContentType fromCode(String code) {
        if (code != null) {
            for (PostContentType t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
