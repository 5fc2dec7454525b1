/*
 * Maps the club kinds NORMAL and GUILD to byte codes 0 and 1, with a lookup from a nullable Byte.
 */
package com.taltevo.rest.group;

public enum ClubType {
    NORMAL((byte) 0),
    GUILD((byte) 1);

    private byte code;

    ClubType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Null or any code other than 0 or 1 returns null, so a null result does not mean NORMAL.
     */
    public static ClubType fromCode(Byte code) {
        if (code != null) {
            for (ClubType t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
