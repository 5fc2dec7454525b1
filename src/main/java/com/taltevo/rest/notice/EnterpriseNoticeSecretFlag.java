/*
 * Names byte code 0 as PUBLIC, the only secret-flag value given a constant.
 */
package com.taltevo.rest.notice;

public enum EnterpriseNoticeSecretFlag {
    PUBLIC((byte) 0);

    private byte code;

    EnterpriseNoticeSecretFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
