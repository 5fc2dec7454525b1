/*
 * Maps FALSE to 0 and TRUE to 1 as boxed Byte codes, and converts a code back with fromCode.
 */
package com.taltevo.rest.approval;

public enum TrueOrFalseFlag {
    FALSE((byte) 0),
    TRUE((byte) 1);

    private Byte code;

    TrueOrFalseFlag(Byte code) {
        this.code = code;
    }

    public Byte getCode() {
        return code;
    }

    /**
     * Linear scan over both constants; a null argument or an unmatched code such as 2 gives null.
     */
    public static TrueOrFalseFlag fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (TrueOrFalseFlag v : values()) {
            if (v.code.equals(code)) {
                return v;
            }
        }
        return null;
    }
}
