/*
 * Enum with a single constant, SHOW, whose byte code is 1.
 */
package com.taltevo.rest.ui.user;

public enum FamilyButtonStatusType {
    SHOW((byte) 1);

    private byte code;

    FamilyButtonStatusType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
