/*
 * Maps the two flow entity kinds to the string codes returned by getCode.
 */
package com.taltevo.rest.flow;

public enum FlowEntityType {
    FLOW_SELECTION("flow_selection"),
    FLOW_USER("flow_user");

    private String code;

    FlowEntityType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
