/*
 * Enum of two byte codes, COMMUNITY as 0 and ALL as 2; no constant uses 1.
 */
package com.taltevo.rest.visibility;

public enum VisibleRegionType {
    COMMUNITY((byte) 0),
    ALL((byte) 2);

    private byte code;

    VisibleRegionType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
