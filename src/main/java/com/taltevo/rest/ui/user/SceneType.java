/*
 * Enum of six scene types, each holding a lowercase code string. fromCode returns the constant
 * whose code equals the input exactly, and null for null or unmatched input.
 */
package com.taltevo.rest.ui.user;

public enum SceneType {
    DEFAULT("default"),
    PARK_TOURIST("park_tourist"),
    FAMILY("family"),
    PM_ADMIN("pm_admin"),
    ENTERPRISE("enterprise"),
    ENTERPRISE_NOAUTH("enterprise_noauth");

    private String code;

    SceneType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Matching is case-sensitive and uses the lowercase code, not the constant name: "pm_admin"
     * yields PM_ADMIN, but "PM_ADMIN" yields null, which is the reverse of what SceneType.valueOf
     * accepts.
     */
    public static SceneType fromCode(String code) {
        if (code != null) {
            for (SceneType t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
