/*
 * Byte codes 0, 1 and 2 for verification request types, read through getCode; there is no reverse
 * lookup.
 */
package com.taltevo.rest.parking;

public enum ParkingCarVerificationType {
    UN_AUTHORIZED((byte) 0),
    AUTHORIZED((byte) 1),
    IGNORE_REPEAT_UN_AUTHORIZED((byte) 2);

    private byte code;

    ParkingCarVerificationType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
