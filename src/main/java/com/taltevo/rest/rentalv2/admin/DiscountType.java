/*
 * Discount kinds with byte codes 1 and 2; no constant uses 0.
 */
package com.taltevo.rest.rentalv2.admin;

public enum DiscountType {
    FULL_MOENY_CUT_MONEY((byte) 1),
    FULL_DAY_CUT_MONEY((byte) 2);

    private byte code;

    DiscountType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Because the codes start at 1, fromCode(0) returns null just like fromCode(null), while 2
     * gives FULL_DAY_CUT_MONEY.
     */
    public static DiscountType fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (DiscountType v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
