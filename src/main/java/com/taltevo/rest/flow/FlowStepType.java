/*
 * Enumerates the kinds of flow step, each with a lowercase string code, and maps a code back to
 * its constant.
 */
package com.taltevo.rest.flow;

public enum FlowStepType {
    NO_STEP("no_step"),
    START_STEP("start_step"),
    APPROVE_STEP("approve_step"),
    REJECT_STEP("reject_step"),
    TRANSFER_STEP("transfer_step"),
    COMMENT_STEP("comment_step"),
    ABSORT_STEP("absort_step"),
    REMINDER_STEP("reminder_step"),
    EVALUATE_STEP("evaluate_step"),
    END_STEP("end_step"),
    GO_TO_PROCESS("go_to_process"),
    SUPERVISE("supervise");

    private String code;

    FlowStepType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Scans values() in order and compares each code exactly and case-sensitively. "approve_step"
     * gives APPROVE_STEP, while "APPROVE_STEP", an unknown code or null gives null.
     */
    public static FlowStepType fromCode(String code) {
        if (code == null) {
            return null;
        }
        for (FlowStepType v : values()) {
            if (v.code.equals(code)) {
                return v;
            }
        }
        return null;
    }
}
