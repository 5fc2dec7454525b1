/*
 * Enum that maps two location scopes to byte codes: NEARBY is 0 and SAME_CITY is 1.
 */
package com.taltevo.rest.ui.user;

public enum ActivityLocationScope {
    NEARBY((byte) 0),
    SAME_CITY((byte) 1);

    private byte code;

    ActivityLocationScope(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
