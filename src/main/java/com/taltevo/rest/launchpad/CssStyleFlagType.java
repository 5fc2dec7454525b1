/*
 * Defines a single YES flag whose byte code is 1.
 */
package com.taltevo.rest.launchpad;

public enum CssStyleFlagType {
    YES((byte) 1);

    private byte code;

    CssStyleFlagType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
