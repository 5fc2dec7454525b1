/*
 * Enum with one constant, DUMB, whose code getCode returns as a lowercase string.
 */
package com.taltevo.rest.flow;

public enum FlowCaseType {
    DUMB("dumb");

    private String code;

    FlowCaseType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
