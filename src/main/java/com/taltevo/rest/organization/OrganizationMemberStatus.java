/*
 * Member status byte codes: 1 WAITING_FOR_APPROVAL, 2 WAITING_FOR_ACCEPTANCE, 3 ACTIVE; no
 * constant maps 0.
 */
package com.taltevo.rest.organization;

public enum OrganizationMemberStatus {
    WAITING_FOR_APPROVAL((byte) 1),
    WAITING_FOR_ACCEPTANCE((byte) 2),
    ACTIVE((byte) 3);

    private byte code;

    OrganizationMemberStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
