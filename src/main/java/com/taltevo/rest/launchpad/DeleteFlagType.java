/*
 * Holds one constant, YES, carrying byte code 1.
 */
package com.taltevo.rest.launchpad;

public enum DeleteFlagType {
    YES((byte) 1);

    private byte code;

    DeleteFlagType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
