/*
 * Byte flag for interaction with a single constant, SUPPORT, and a decoder.
 */
package com.taltevo.rest.forum;

public enum InteractFlag {
    SUPPORT((byte) 1);

    private byte code;

    InteractFlag(byte code) {
        this.code = code;
    }

    /**
     * Only (byte) 1 decodes, to SUPPORT; null or any other byte returns null.
     */
    public static InteractFlag fromCode(Byte code) {
        if (code != null) {
            for (InteractFlag t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
