/*
 * Task types whose string code is the constant name itself, so getCode() and name() agree for all
 * four.
 */
package com.taltevo.rest.organization;

public enum OrganizationTaskType {
    COMPLAINT_ADVICE("COMPLAINT_ADVICE"),
    CONSULT_APPEAL("CONSULT_APPEAL"),
    REPAIRS("REPAIRS"),
    EMERGENCY_HELP("EMERGENCY_HELP");

    private String code;

    OrganizationTaskType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
