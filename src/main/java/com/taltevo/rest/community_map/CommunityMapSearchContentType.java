/*
 * Enum of three searchable content kinds, each with a lowercase string code.
 */
package com.taltevo.rest.community_map;

public enum CommunityMapSearchContentType {
    ORGANIZATION("organization"),
    BUILDING("building"),
    SHOP("shop");

    private String code;

    CommunityMapSearchContentType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Case-sensitive equals match; null or unknown strings return null, so "shop" gives SHOP and
     * "Shop" gives null.
     */
    public static CommunityMapSearchContentType fromCode(String code) {
        if (code != null) {
            for (CommunityMapSearchContentType t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
