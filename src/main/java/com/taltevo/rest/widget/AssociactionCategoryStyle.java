/*
 * Maps three display styles to byte codes 0 to 2, looked up from either a Byte or a string.
 */
package com.taltevo.rest.widget;

public enum AssociactionCategoryStyle {
    TEXT_WITH_BOARD((byte) 0),
    TEXT_WITH_ICON((byte) 1),
    TEXT_WITH_IMAGE((byte) 2);

    private byte code;

    AssociactionCategoryStyle(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Linear scan over values(); null input or a code with no constant, such as 3, gives null
     * instead of an exception.
     */
    public static AssociactionCategoryStyle fromCode(Byte code) {
        if (code != null) {
            for (AssociactionCategoryStyle t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Matches against String.valueOf of each byte code, so "2" gives TEXT_WITH_IMAGE while "02" or
     * " 2" give null.
     */
    public static AssociactionCategoryStyle fromCode(String code) {
        if (code != null) {
            for (AssociactionCategoryStyle t : values()) {
                if (String.valueOf(t.code).equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
