/*
 * Defines a single detail type, GUILD, with byte code 1, and maps codes back to it.
 */
package com.taltevo.rest.messaging;

public enum DetailType {
    GUILD((byte) 1);

    private byte code;

    DetailType(byte code) {
        this.code = code;
    }

    /**
     * Returns GUILD for a Byte of 1, and null for null or any other value such as 2.
     */
    public static DetailType fromCode(Byte code) {
        if (code != null) {
            for (DetailType t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
