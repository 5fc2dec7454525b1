/*
 * Region admin status codes, read through getCode; ACTIVE is byte 2, and there is no lookup from a
 * code back to a constant.
 */
package com.taltevo.rest.region;

public enum RegionAdminStatus {
    ACTIVE((byte) 2);

    private byte code;

    RegionAdminStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
