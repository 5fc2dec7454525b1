/*
 * Maps image and video launch ads to byte codes 1 and 2.
 */
package com.taltevo.rest.launchad;

public enum LaunchAdType {
    IMAGE((byte) 1),
    VIDEO((byte) 2);

    private byte code;

    LaunchAdType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Compares each constant's code with the unboxed argument and returns the first match; a null
     * argument, or a code such as 3, falls through to null.
     */
    public static LaunchAdType fromCode(Byte code) {
        if (code != null) {
            for (LaunchAdType t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
