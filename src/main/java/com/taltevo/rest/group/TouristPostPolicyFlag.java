/*
 * Maps two tourist post policies to byte codes: HIDE is 0 and INTERACT is 1, read back through
 * getCode.
 */
package com.taltevo.rest.group;

public enum TouristPostPolicyFlag {
    HIDE((byte) 0),
    INTERACT((byte) 1);

    private byte code;

    TouristPostPolicyFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
