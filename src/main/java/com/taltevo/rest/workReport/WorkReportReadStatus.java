/*
 * Single-constant enum: UNREAD with byte code 0, and no fromCode lookup.
 */
package com.taltevo.rest.workReport;

public enum WorkReportReadStatus {
    UNREAD((byte) 0);

    private byte code;

    WorkReportReadStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
