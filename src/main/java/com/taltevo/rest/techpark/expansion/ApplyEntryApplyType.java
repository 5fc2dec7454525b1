/*
 * Entry application kinds with byte codes 1 to 4, plus a reverse lookup from a code.
 */
package com.taltevo.rest.techpark.expansion;

public enum ApplyEntryApplyType {
    APPLY((byte) 1),
    EXPANSION((byte) 2),
    RENEW((byte) 3),
    MAKER_ZONE((byte) 4);

    private byte code;

    ApplyEntryApplyType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Returns null for null input. Otherwise it unboxes code for each comparison and returns the
     * match, so 4 gives MAKER_ZONE and 5 gives null.
     */
    public static ApplyEntryApplyType fromType(Byte code) {
        if (code == null) {
            return null;
        }
        for (ApplyEntryApplyType v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
