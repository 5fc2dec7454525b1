/*
 * Enumerates forum module kinds by byte code and decodes a boxed byte back to its constant.
 */
package com.taltevo.rest.forum;

public enum ForumModuleType {
    FORUM((byte) 0),
    ACTIVITY((byte) 1),
    ANNOUNCEMENT((byte) 2);

    private byte code;

    ForumModuleType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Compares code.byteValue() against each constant in turn. (byte) 2 returns ANNOUNCEMENT,
     * while (byte) 3 or a null argument returns null.
     */
    public static ForumModuleType fromCode(Byte code) {
        if (code != null) {
            for (ForumModuleType t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
