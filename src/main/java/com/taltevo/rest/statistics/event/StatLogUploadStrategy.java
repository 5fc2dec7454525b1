/*
 * Upload strategies keyed by byte code: IMMEDIATELY is 0, TIMES_PER_DAY is 1 and INTERVAL is 2.
 */
package com.taltevo.rest.statistics.event;

public enum StatLogUploadStrategy {
    IMMEDIATELY((byte) 0),
    TIMES_PER_DAY((byte) 1),
    INTERVAL((byte) 2);

    private byte code;

    StatLogUploadStrategy(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Scans values() for a matching code. A null input or an unknown code such as 3 returns null,
     * while 2 returns INTERVAL.
     */
    public static StatLogUploadStrategy fromCode(Byte code) {
        if (code != null) {
            for (StatLogUploadStrategy t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
