/*
 * Source kinds for share members as byte codes, and MEMBER_DETAIL is 1.
 */
package com.taltevo.rest.remind;

public enum ShareMemberSourceType {
    MEMBER_DETAIL((byte) 1);

    private byte code;

    ShareMemberSourceType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
