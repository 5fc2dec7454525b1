/*
 * Payment modes as byte codes: ONLINE_PAY 0, OFFLINE_PAY 1, APPROVE_ONLINE_PAY 2.
 */
package com.taltevo.rest.rentalv2.admin;

public enum PayMode {
    ONLINE_PAY((byte) 0),
    OFFLINE_PAY((byte) 1),
    APPROVE_ONLINE_PAY((byte) 2);

    private byte code;

    PayMode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Returns null for null or for codes other than 0, 1 and 2.
     */
    public static PayMode fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (PayMode v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
