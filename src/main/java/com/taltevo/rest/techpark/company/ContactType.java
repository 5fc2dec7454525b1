/*
 * Contact kinds with byte codes; MOBILE is code 0, returned by getCode.
 */
package com.taltevo.rest.techpark.company;

public enum ContactType {
    MOBILE((byte) 0);

    private byte code;

    ContactType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
