/*
 * Maps four search scopes to byte codes 0 to 3.
 */
package com.taltevo.rest.flow;

public enum FlowCaseSearchType {
    APPLIER((byte) 0),
    TODO_LIST((byte) 1),
    DONE_LIST((byte) 2),
    SUPERVISOR((byte) 3);

    private byte code;

    FlowCaseSearchType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Null gives null; otherwise the Byte is unboxed for the == comparison, so (byte) 2 gives
     * DONE_LIST and 7 gives null.
     */
    public static FlowCaseSearchType fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (FlowCaseSearchType v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
