/*
 * Maps the format of a group description to a one-byte code and back.
 */
package com.taltevo.rest.group;

public enum DescriptionType {
    TEXT((byte) 0),
    RICH_TEXT((byte) 1);

    private byte code;

    DescriptionType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Scans every constant in declaration order and returns the first whose code matches; for
     * example 1 yields RICH_TEXT, while null or an unknown code such as 5 yields null.
     */
    public static DescriptionType fromCode(Byte code) {
        if (code != null) {
            for (DescriptionType t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
