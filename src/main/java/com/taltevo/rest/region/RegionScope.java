/*
 * Region scope byte codes, CITY 2 and AREA 3; no constant uses 0 or 1.
 */
package com.taltevo.rest.region;

public enum RegionScope {
    CITY((byte) 2),
    AREA((byte) 3);

    private byte code;

    RegionScope(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
