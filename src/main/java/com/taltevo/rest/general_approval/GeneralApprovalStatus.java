/*
 * Enum with one approval state, RUNNING, carrying byte code 1 returned by getCode.
 */
package com.taltevo.rest.general_approval;

public enum GeneralApprovalStatus {
    RUNNING((byte) 1);

    private byte code;

    GeneralApprovalStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
