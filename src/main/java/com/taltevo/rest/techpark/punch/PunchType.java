/*
 * Maps four punch types to the byte codes 0 to 3 and back again.
 */
package com.taltevo.rest.techpark.punch;

public enum PunchType {
    ON_DUTY((byte) 0),
    OFF_DUTY((byte) 1),
    FINISH((byte) 2),
    NOT_WORKDAY((byte) 3);

    private byte code;

    PunchType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * A null code returns null before the loop unboxes it. A code such as 9 matches no constant
     * and also gives null, while 2 gives FINISH.
     */
    public static PunchType fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (PunchType v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
