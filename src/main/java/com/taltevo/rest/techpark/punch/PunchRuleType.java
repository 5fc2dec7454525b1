/*
 * Defines two rule types with byte codes 0 and 1; there is no lookup from a code back to a
 * constant.
 */
package com.taltevo.rest.techpark.punch;

public enum PunchRuleType {
    GUDING((byte) 0),
    PAIBAN((byte) 1);

    private byte code;

    PunchRuleType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
