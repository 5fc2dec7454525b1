/*
 * Maps the approval states WAITING_FOR_APPROVING, AGREEMENT and REJECTION to byte codes 1, 2 and
 * 3.
 */
package com.taltevo.rest.group;

public enum ApprovalStatus {
    WAITING_FOR_APPROVING((byte) 1),
    AGREEMENT((byte) 2),
    REJECTION((byte) 3);

    private byte code;

    ApprovalStatus(byte code) {
        this.code = code;
    }

    /**
     * Returns the constant with an equal code, so 3 gives REJECTION. A null argument or an unknown
     * code such as 0 gives null.
     */
    public static ApprovalStatus fromCode(Byte code) {
        if (code != null) {
            for (ApprovalStatus t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
