/*
 * Enum of two list styles, each tied to a fixed byte code exposed through getCode.
 */
package com.taltevo.rest.common;

public enum ActivityListStyleFlag {
    ZUOLIN_COMMON((byte) 0),
    OFFICEASY_CUSTOM((byte) 1);

    private byte code;

    ActivityListStyleFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Scans values() linearly; a null code or one matching no constant yields null rather than
     * throwing, e.g. 1 gives the second constant and 2 gives null.
     */
    public static ActivityListStyleFlag fromCode(Byte code) {
        if (code != null) {
            for (ActivityListStyleFlag t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
