/*
 * Reminder repeat kinds as byte codes, read through getCode; NONE is 0.
 */
package com.taltevo.rest.remind;

public enum RemindRepeatType {
    NONE((byte) 0);

    private byte code;

    RemindRepeatType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
