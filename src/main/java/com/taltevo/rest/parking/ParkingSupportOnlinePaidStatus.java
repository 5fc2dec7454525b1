/*
 * Defines only NOTSUPPORT with byte code 0, and has no reverse lookup.
 */
package com.taltevo.rest.parking;

public enum ParkingSupportOnlinePaidStatus {
    NOTSUPPORT((byte) 0);

    private byte code;

    ParkingSupportOnlinePaidStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
