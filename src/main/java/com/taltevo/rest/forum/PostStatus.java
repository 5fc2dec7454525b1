/*
 * Holds one post status, INACTIVE with byte code 0, and resolves a nullable Byte back to it.
 */
package com.taltevo.rest.forum;

public enum PostStatus {
    INACTIVE((byte) 0);

    private byte code;

    PostStatus(byte code) {
        this.code = code;
    }

    /**
     * Scans values() for an equal code, so 0 returns INACTIVE, while null or any other byte, such
     * as 1, returns null.
     */
    public static PostStatus fromCode(Byte code) {
        if (code != null) {
            for (PostStatus t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
