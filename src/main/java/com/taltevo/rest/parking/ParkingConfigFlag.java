/*
 * Two-state byte codes, 0 for NOTSUPPORT and 1 for SUPPORT, with no reverse lookup.
 */
package com.taltevo.rest.parking;

public enum ParkingConfigFlag {
    NOTSUPPORT((byte) 0),
    SUPPORT((byte) 1);

    private byte code;

    ParkingConfigFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
