/*
 * Notice status codes, 0 for INACTIVE and 1 for ACTIVE, with a reverse lookup from a byte code.
 */
package com.taltevo.rest.notice;

public enum EnterpriseNoticeStatus {
    INACTIVE((byte) 0),
    ACTIVE((byte) 1);

    private byte code;

    EnterpriseNoticeStatus(byte code) {
        this.code = code;
    }

    /**
     * Linear scan over values(); a null argument or unmatched code returns null, so 1 gives ACTIVE
     * and 7 gives null.
     */
    public static EnterpriseNoticeStatus fromCode(Byte code) {
        if (code != null) {
            for (EnterpriseNoticeStatus t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
