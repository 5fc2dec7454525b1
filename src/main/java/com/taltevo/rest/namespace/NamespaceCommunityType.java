/*
 * Maps residential, commercial and mixed community kinds to lowercase snake-case codes.
 */
package com.taltevo.rest.namespace;

public enum NamespaceCommunityType {
    COMMUNITY_RESIDENTIAL("community_residential"),
    COMMUNITY_COMMERCIAL("community_commercial"),
    COMMUNITY_MIX("community_mix");

    private String code;

    NamespaceCommunityType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Uses case-sensitive equals, so "community_mix" gives COMMUNITY_MIX, while "mix",
     * "COMMUNITY_MIX" or null gives null.
     */
    public static NamespaceCommunityType fromCode(String code) {
        if (code != null) {
            for (NamespaceCommunityType t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
