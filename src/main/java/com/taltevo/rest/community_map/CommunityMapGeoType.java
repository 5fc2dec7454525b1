/*
 * Enum with one geo type constant, whose byte code is 1.
 */
package com.taltevo.rest.community_map;

public enum CommunityMapGeoType {
    GAO_DE((byte) 1);

    private byte code;

    CommunityMapGeoType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
