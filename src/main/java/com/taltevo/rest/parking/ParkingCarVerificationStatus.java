/*
 * Byte codes 0 to 3 for verification outcomes, with a reverse lookup.
 */
package com.taltevo.rest.parking;

public enum ParkingCarVerificationStatus {
    UN_AUTHORIZED((byte) 0),
    AUDITING((byte) 1),
    FAILED((byte) 2),
    SUCCEED((byte) 3);

    private byte code;

    ParkingCarVerificationStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Scans values() in declaration order and compares after unboxing. Code 2 returns FAILED,
     * while null or 9 returns null, so callers must null-check the result.
     */
    public static ParkingCarVerificationStatus fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (ParkingCarVerificationStatus v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
