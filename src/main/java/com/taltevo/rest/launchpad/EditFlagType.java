/*
 * Declares a lone YES value mapped to byte code 1.
 */
package com.taltevo.rest.launchpad;

public enum EditFlagType {
    YES((byte) 1);

    private byte code;

    EditFlagType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
