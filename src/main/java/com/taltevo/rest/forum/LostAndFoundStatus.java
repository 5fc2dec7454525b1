/*
 * Byte codes for lost-and-found status, with a decoder back to the constant.
 */
package com.taltevo.rest.forum;

public enum LostAndFoundStatus {
    OPEN((byte) 1),
    CLOSE((byte) 2);

    private byte code;

    LostAndFoundStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * (byte) 1 gives OPEN and (byte) 2 gives CLOSE; null, 0 or any other byte gives null.
     */
    public static LostAndFoundStatus fromCode(Byte code) {
        if (code != null) {
            for (LostAndFoundStatus t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
