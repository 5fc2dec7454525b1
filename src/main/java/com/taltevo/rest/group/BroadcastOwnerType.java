/*
 * Enum with one broadcast owner kind, GROUP, whose code is the lowercase string "group".
 */
package com.taltevo.rest.group;

public enum BroadcastOwnerType {
    /**
     * The code differs in case from the constant name, so name() and getCode() do not return the
     * same text.
     */
    GROUP("group");

    private String code;

    BroadcastOwnerType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
