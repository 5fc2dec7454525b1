/*
 * Enum with a single constant whose byte code is 1, exposed through getCode.
 */
package com.taltevo.rest.common;

public enum TrueOrFalseFlag {
    TRUE((byte) 1);

    private byte code;

    TrueOrFalseFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
