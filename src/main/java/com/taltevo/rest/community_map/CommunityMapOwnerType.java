/*
 * Enum with one owner type, COMMUNITY, whose string code is "community".
 */
package com.taltevo.rest.community_map;

public enum CommunityMapOwnerType {
    COMMUNITY("community");

    private String code;

    CommunityMapOwnerType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
