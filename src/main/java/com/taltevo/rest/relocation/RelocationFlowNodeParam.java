/*
 * Names flow node parameters by string code, and APPROVED maps to the text approved.
 */
package com.taltevo.rest.relocation;

public enum RelocationFlowNodeParam {
    APPROVED("approved");

    private String code;

    RelocationFlowNodeParam(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
