/*
 * Maps three case states to the byte codes 1, 2 and 3, read through getCode.
 */
package com.taltevo.rest.flow;

public enum FlowCaseStatus {
    PROCESS((byte) 1),
    FINISHED((byte) 2),
    ABSORTED((byte) 3);

    private byte code;

    FlowCaseStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
