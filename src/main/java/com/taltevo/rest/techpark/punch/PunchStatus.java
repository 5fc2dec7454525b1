/*
 * Maps eight punch statuses to the byte codes 0 through 7, with fromCode for the reverse lookup.
 */
package com.taltevo.rest.techpark.punch;

public enum PunchStatus {
    NORMAL((byte) 0),
    BELATE((byte) 1),
    LEAVEEARLY((byte) 2),
    BLANDLE((byte) 3),
    UNPUNCH((byte) 4),
    FORGOT((byte) 5),
    NOTWORKDAY((byte) 6),
    NONENTRY((byte) 7);

    private byte code;

    PunchStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * A null code returns null before any unboxing happens. Otherwise the method scans values() in
     * declaration order and unboxes code for each compare, so fromCode((byte) 3) gives BLANDLE and
     * fromCode((byte) 9) gives null.
     */
    public static PunchStatus fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (PunchStatus v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
