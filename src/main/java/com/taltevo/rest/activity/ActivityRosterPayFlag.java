/*
 * Pay states with byte codes 0, 1 and 2, convertible in both directions.
 */
package com.taltevo.rest.activity;

public enum ActivityRosterPayFlag {
    UNPAY((byte) 0),
    PAY((byte) 1),
    REFUND((byte) 2);

    private byte code;

    ActivityRosterPayFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Scans every constant in turn: a code of 2 gives REFUND, while 5 or a null argument gives
     * null instead of throwing.
     */
    public static ActivityRosterPayFlag fromCode(Byte code) {
        if (code != null) {
            for (ActivityRosterPayFlag t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
