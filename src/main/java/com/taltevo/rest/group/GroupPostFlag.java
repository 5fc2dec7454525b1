/*
 * Defines one post flag value, ALL with byte code 0.
 */
package com.taltevo.rest.group;

public enum GroupPostFlag {
    ALL((byte) 0);

    private byte code;

    GroupPostFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
