/*
 * Maps byte codes to promotion info kinds, and TEXT uses code 1.
 */
package com.taltevo.rest.promotion;

public enum ModulePromotionInfoType {
    TEXT((byte) 1);

    private byte code;

    ModulePromotionInfoType(byte code) {
        this.code = code;
    }

    /**
     * Scans the constants in order. A null or unmatched code yields null, so 1 gives TEXT and 2
     * gives null.
     */
    public static ModulePromotionInfoType fromCode(Byte code) {
        if (code != null) {
            for (ModulePromotionInfoType t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
