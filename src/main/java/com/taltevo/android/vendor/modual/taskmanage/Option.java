package com.taltevo.android.vendor.modual.taskmanage;

/**
 * What the task list is for, sent with its queries and to the post detail.
 */
public enum Option {
    PROCESS("process"),
    GRAB("grab");

    private final String code;

    Option(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
