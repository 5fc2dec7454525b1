/*
 * Names four request states with the byte codes 0 to 3, from NONE through REJECTED, without a
 * reverse lookup.
 */
package com.taltevo.rest.group;

public enum GroupOpRequestStatus {
    NONE((byte) 0),
    REQUESTING((byte) 1),
    ACCEPTED((byte) 2),
    REJECTED((byte) 3);

    private byte code;

    GroupOpRequestStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
