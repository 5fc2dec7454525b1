/*
 * Three jump kinds keyed by long codes 0 to 2.
 */
package com.taltevo.rest.yellowPage;

public enum JumpType {
    NONE(0L),
    TEMPLATE(1L),
    MODULE(2L);

    private long code;

    JumpType(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    /**
     * Compares longValue, so Long 2 gives MODULE while null or 5 gives null.
     */
    public static JumpType fromCode(Long code) {
        if (code != null) {
            for (JumpType t : values()) {
                if (t.code == code.longValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
