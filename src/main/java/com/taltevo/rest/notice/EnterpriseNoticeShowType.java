/*
 * Byte codes for a notice show type: 0 for PREVIEW and 1 for SHOW.
 */
package com.taltevo.rest.notice;

public enum EnterpriseNoticeShowType {
    PREVIEW((byte) 0),
    SHOW((byte) 1);

    private byte code;

    EnterpriseNoticeShowType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
