/*
 * Enum whose single constant FAVORITE carries the byte code 1, read through getCode.
 */
package com.taltevo.rest.forum;

public enum PostFavoriteFlag {
    FAVORITE((byte) 1);

    private byte code;

    PostFavoriteFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
