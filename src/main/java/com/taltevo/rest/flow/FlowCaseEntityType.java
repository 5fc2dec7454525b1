/*
 * Maps five display kinds to lowercase string codes; fromCode turns a code back into its constant.
 */
package com.taltevo.rest.flow;

public enum FlowCaseEntityType {
    LIST("list"),
    MULTI_LINE("multi_line"),
    IMAGE("image"),
    TEXT("text"),
    FILE("file");

    private String code;

    FlowCaseEntityType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Null gives null; otherwise a case-sensitive scan of all five, so "multi_line" gives
     * MULTI_LINE and "MULTI_LINE" gives null.
     */
    public static FlowCaseEntityType fromCode(String code) {
        if (code == null) {
            return null;
        }
        for (FlowCaseEntityType v : values()) {
            if (v.code.equals(code)) {
                return v;
            }
        }
        return null;
    }
}
