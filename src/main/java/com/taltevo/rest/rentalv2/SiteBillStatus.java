/*
 * Bill states as byte codes 0 through 8, from APPROVING to FAIL, with a lookup from code back to
 * constant.
 */
package com.taltevo.rest.rentalv2;

public enum SiteBillStatus {
    APPROVING((byte) 0),
    PAYINGFINAL((byte) 1),
    SUCCESS((byte) 2),
    IN_USING((byte) 3),
    COMPLETE((byte) 4),
    OWING_FEE((byte) 5),
    REFUNDING((byte) 6),
    REFUNDED((byte) 7),
    FAIL((byte) 8);

    private byte code;

    SiteBillStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Null returns null before unboxing, which avoids a NullPointerException at the == check.
     * Otherwise it scans linearly; for example 5 gives OWING_FEE and 9 gives null.
     */
    public static SiteBillStatus fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (SiteBillStatus v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
