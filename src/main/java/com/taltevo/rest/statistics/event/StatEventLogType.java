/*
 * Log type codes; GENERAL_EVENT is byte 1, returned by getCode.
 */
package com.taltevo.rest.statistics.event;

public enum StatEventLogType {
    GENERAL_EVENT((byte) 1);

    private byte code;

    StatEventLogType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
