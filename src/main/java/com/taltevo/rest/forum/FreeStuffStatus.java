/*
 * Byte codes for free-stuff status; OPEN is 1, and no decoder is declared.
 */
package com.taltevo.rest.forum;

public enum FreeStuffStatus {
    OPEN((byte) 1);

    private byte code;

    FreeStuffStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
