/*
 * Declares one scale type, NONE, with byte code 0.
 */
package com.taltevo.rest.launchpad;

public enum ScaleType {
    NONE((byte) 0);

    private byte code;

    ScaleType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
