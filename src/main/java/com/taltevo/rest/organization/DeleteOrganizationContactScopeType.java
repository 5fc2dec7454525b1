/*
 * Scope codes for contact deletion; only 0 is named, as ALL_NOTE.
 */
package com.taltevo.rest.organization;

public enum DeleteOrganizationContactScopeType {
    ALL_NOTE((byte) 0);

    private byte code;

    DeleteOrganizationContactScopeType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
