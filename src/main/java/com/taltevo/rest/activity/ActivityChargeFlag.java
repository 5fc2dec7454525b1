/*
 * Single-constant enum in which CHARGE maps to a boxed Byte code of 1.
 */
package com.taltevo.rest.activity;

public enum ActivityChargeFlag {
    CHARGE((byte) 1);

    private Byte code;

    ActivityChargeFlag(Byte code) {
        this.code = code;
    }

    public Byte getCode() {
        return code;
    }
}
