/*
 * Two byte codes, 0 for NO and 1 for YES, with no lookup from code back to constant.
 */
package com.taltevo.rest.activity;

public enum ActivityVideoSupportType {
    NO((byte) 0),
    YES((byte) 1);

    private byte code;

    ActivityVideoSupportType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
