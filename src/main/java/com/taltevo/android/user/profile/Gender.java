/*
 * Maps the profile's gender byte codes 0 to 2 to enum constants and back.
 */
package com.taltevo.android.user.profile;

public enum Gender {
    SECRET((byte) 0),
    MALE((byte) 1),
    FEMALE((byte) 2);

    private byte code;

    Gender(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Returns null for a null code or for one that matches no constant, such as 3.
     */
    public static Gender fromCode(Byte code) {
        if (code != null) {
            for (Gender g : values()) {
                if (g.code == code.byteValue()) {
                    return g;
                }
            }
        }
        return null;
    }
}
