/*
 * Enum with one form source, GENERAL_APPROVE, whose string code equals its name.
 */
package com.taltevo.rest.general_approval;

public enum GeneralFormSourceType {
    GENERAL_APPROVE("GENERAL_APPROVE");

    private String code;

    GeneralFormSourceType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
