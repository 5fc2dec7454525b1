/*
 * Maps byte codes to layout constants; its single constant carries code 1.
 */
package com.taltevo.rest.servicehotline;

public enum LayoutType {
    ZHUANSHU_SERVICE((byte) 1);

    private byte code;

    LayoutType(byte code) {
        this.code = code;
    }

    /**
     * Scans values() linearly and returns the first constant whose code matches. A null argument
     * or an unmatched code returns null, so fromCode((byte) 2) gives null.
     */
    public static LayoutType fromCode(Byte code) {
        if (code != null) {
            for (LayoutType t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
