/*
 * Application statuses with byte codes 0, 1 and 2, plus a lookup from a code.
 */
package com.taltevo.rest.techpark.expansion;

public enum ApplyEntryStatus {
    INVALID((byte) 0),
    PROCESSING((byte) 1),
    RESIDED_IN((byte) 2);

    private byte code;

    ApplyEntryStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Returns null for null input. Otherwise a scan of values() returns the match, so 2 gives
     * RESIDED_IN and 7 gives null.
     */
    public static ApplyEntryStatus fromType(Byte code) {
        if (code == null) {
            return null;
        }
        for (ApplyEntryStatus v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
