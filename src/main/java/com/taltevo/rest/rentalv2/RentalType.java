/*
 * Rental period kinds, each tied to a byte code from 0 (HOUR) to 5 (MONTH), with a lookup from
 * code to constant.
 */
package com.taltevo.rest.rentalv2;

public enum RentalType {
    HOUR((byte) 0),
    HALFDAY((byte) 1),
    DAY((byte) 2),
    THREETIMEADAY((byte) 3),
    WEEK((byte) 4),
    MONTH((byte) 5);

    private byte code;

    RentalType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Scans values() in order; the Byte is unboxed for the == check, so matching is by value. For
     * example, 3 yields THREETIMEADAY, while null or 7 yields null.
     */
    public static RentalType fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (RentalType v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
