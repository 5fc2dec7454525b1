/*
 * Card status codes start at 1: NORMAL, EXPIRED and SUPPORT_EXPIRED_RECHARGE.
 */
package com.taltevo.rest.parking;

public enum ParkingCardStatus {
    NORMAL((byte) 1),
    EXPIRED((byte) 2),
    SUPPORT_EXPIRED_RECHARGE((byte) 3);

    private byte code;

    ParkingCardStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Returns the first constant whose code equals the unboxed argument. Code 0, any other
     * unlisted byte, and null all give null.
     */
    public static ParkingCardStatus fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (ParkingCardStatus v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
