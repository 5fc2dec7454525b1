/*
 * Share kinds with byte codes: POST is 1 and ACTIVITY is 2, both returned by getCode.
 */
package com.taltevo.rest.share;

public enum ShareType {
    POST((byte) 1),
    ACTIVITY((byte) 2);

    private byte code;

    ShareType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
