/*
 * Enumerates the user kinds of a flow case, each with a lowercase string code; this enum has no
 * decoder.
 */
package com.taltevo.rest.flow;

public enum FlowUserType {
    NO_USER("no_user"),
    APPLIER("applier"),
    PROCESSOR("processor"),
    SUPERVISOR("supervisor");

    private String code;

    FlowUserType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
