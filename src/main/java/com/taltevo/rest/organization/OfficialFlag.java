/*
 * Names byte code 1 as YES; no other code has a constant.
 */
package com.taltevo.rest.organization;

public enum OfficialFlag {
    YES((byte) 1);

    private byte code;

    OfficialFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
