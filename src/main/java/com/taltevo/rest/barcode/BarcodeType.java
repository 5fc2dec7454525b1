/*
 * Lists the barcode kinds, only BIZ with code 1, and turns a boxed code back into one with
 * fromCode.
 */
package com.taltevo.rest.barcode;

public enum BarcodeType {
    BIZ((byte) 1);

    private byte code;

    BarcodeType(byte code) {
        this.code = code;
    }

    /**
     * Yields null for a null argument or any code other than 1.
     */
    public static BarcodeType fromCode(Byte code) {
        if (code != null) {
            for (BarcodeType t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
