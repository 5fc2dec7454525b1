/*
 * Slot states as byte codes: OPEN 0, CLOSE 1, EARLY 2, LATE 3, with a lookup back from code.
 */
package com.taltevo.rest.rentalv2;

public enum SiteRuleStatus {
    OPEN((byte) 0),
    CLOSE((byte) 1),
    EARLY((byte) 2),
    LATE((byte) 3);

    private byte code;

    SiteRuleStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Returns null for null input or unknown codes; for example 2 gives EARLY and 4 gives null.
     */
    public static SiteRuleStatus fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (SiteRuleStatus v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
