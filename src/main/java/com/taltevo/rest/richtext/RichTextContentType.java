/*
 * Rich text content kinds keyed by lowercase strings, with a lookup from string to constant.
 */
package com.taltevo.rest.richtext;

public enum RichTextContentType {
    RICHTEXT("richtext"),
    LINK("link");

    private String code;

    RichTextContentType(String code) {
        this.code = code;
    }

    /**
     * Matching uses equals, so it is case-sensitive: "link" gives LINK, while "LINK" or null gives
     * null.
     */
    public static RichTextContentType fromCode(String code) {
        if (code != null) {
            for (RichTextContentType t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
