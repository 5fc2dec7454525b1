/*
 * Maps five content kinds to lowercase string codes.
 */
package com.taltevo.rest.user;

public enum FieldContentType {
    TEXT("text"),
    IMAGE("image"),
    AUDIO("audio"),
    VIDEO("video"),
    FILE("file");

    private String code;

    FieldContentType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Scans values() in order with case-sensitive equals, so "image" gives IMAGE but "Image" gives
     * null, as do null and unknown codes.
     */
    public static FieldContentType fromCode(String code) {
        if (code != null) {
            for (FieldContentType t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
