/*
 * One-constant enum, LIKE, whose code is the byte 2.
 */
package com.taltevo.rest.user;

public enum UserLikeType {
    LIKE((byte) 2);

    private byte code;

    UserLikeType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
