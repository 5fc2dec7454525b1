/*
 * Task status codes in order: 1 UNPROCESSED, 2 PROCESSING, 3 PROCESSED, 4 OTHER.
 */
package com.taltevo.rest.organization;

public enum OrganizationTaskStatus {
    UNPROCESSED((byte) 1),
    PROCESSING((byte) 2),
    PROCESSED((byte) 3),
    OTHER((byte) 4);

    private byte code;

    OrganizationTaskStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
