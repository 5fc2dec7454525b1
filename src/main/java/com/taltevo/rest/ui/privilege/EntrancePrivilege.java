/*
 * Enum of three entrance privileges, each carrying a code string identical to its constant name.
 * fromCode maps a code back to its constant by a linear, case-sensitive search, and null or
 * unmatched input yields null.
 */
package com.taltevo.rest.ui.privilege;

public enum EntrancePrivilege {
    TASK_ALL_LIST("TASK_ALL_LIST"),
    TASK_GUARANTEE_LIST("TASK_GUARANTEE_LIST"),
    TASK_SEEK_HELP_LIST("TASK_SEEK_HELP_LIST");

    private String code;

    EntrancePrivilege(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Example: fromCode("TASK_GUARANTEE_LIST") returns TASK_GUARANTEE_LIST, while
     * "task_guarantee_list" returns null because String.equals is case-sensitive, so callers must
     * handle a null result.
     */
    public static EntrancePrivilege fromCode(String code) {
        if (code != null) {
            for (EntrancePrivilege t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
