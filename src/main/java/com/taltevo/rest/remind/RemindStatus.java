/*
 * Reminder states as byte codes, UNDO 0 and DONE 1, with no lookup from a code back to a constant.
 */
package com.taltevo.rest.remind;

public enum RemindStatus {
    UNDO((byte) 0),
    DONE((byte) 1);

    private byte code;

    RemindStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
