/*
 * Maps the field visibility states READONLY and HIDDEN to byte codes 1 and 2, with a lookup from a
 * nullable Byte.
 */
package com.taltevo.rest.general_approval;

public enum GeneralFormDataVisibleType {
    READONLY((byte) 1),
    HIDDEN((byte) 2);

    private byte code;

    GeneralFormDataVisibleType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static GeneralFormDataVisibleType fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        // The Byte is unboxed in each comparison, which is why null has to be rejected before the
        // loop. Code 2 matches HIDDEN, and any code other than 1 or 2 falls through to null.
        for (GeneralFormDataVisibleType v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
