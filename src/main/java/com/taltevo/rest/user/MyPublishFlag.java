/*
 * One-constant enum, DISPLAY, with code 1.
 */
package com.taltevo.rest.user;

public enum MyPublishFlag {
    DISPLAY((byte) 1);

    private byte code;

    MyPublishFlag(byte code) {
        this.code = code;
    }

    /**
     * Compares against the unboxed byte; null or any value other than 1 returns null.
     */
    public static MyPublishFlag fromCode(Byte code) {
        if (code != null) {
            for (MyPublishFlag t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
