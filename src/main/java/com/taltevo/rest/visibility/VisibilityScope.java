/*
 * Single-constant enum whose ALL value carries byte code 0 through getCode.
 */
package com.taltevo.rest.visibility;

public enum VisibilityScope {
    ALL((byte) 0);

    private byte code;

    VisibilityScope(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
