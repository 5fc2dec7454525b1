/*
 * String codes for content kinds: TEXT is text, IMAGE is image and AUDIO is audio.
 */
package com.taltevo.rest.comment;

public enum ContentType {
    TEXT("text"),
    IMAGE("image"),
    AUDIO("audio");

    private String code;

    ContentType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The match is exact and case-sensitive, so Image or null gives null.
     */
    public static ContentType fromCode(String code) {
        if (code != null) {
            for (ContentType t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
