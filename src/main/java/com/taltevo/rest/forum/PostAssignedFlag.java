/*
 * Byte flag marking a post as assigned, with the single constant ASSIGNED.
 */
package com.taltevo.rest.forum;

public enum PostAssignedFlag {
    ASSIGNED((byte) 1);

    private byte code;

    PostAssignedFlag(byte code) {
        this.code = code;
    }

    /**
     * Only (byte) 1 decodes, to ASSIGNED; null and every other byte return null.
     */
    public static PostAssignedFlag fromCode(Byte code) {
        if (code != null) {
            for (PostAssignedFlag t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
