package com.taltevo.rest.techpark.expansion;

/**
 * Ordering entries with byte codes, PARK_INTRODUCE 1 and LEASE_PROMOTION 2, plus a reverse lookup
 * from a code.
 */
public enum LeasePromotionOrder {
    PARK_INTRODUCE((byte) 1),
    LEASE_PROMOTION((byte) 2);

    private byte code;

    LeasePromotionOrder(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Returns null for null input. Otherwise it unboxes code and compares it with each constant,
     * so 1 gives PARK_INTRODUCE and 0 gives null.
     */
    public static LeasePromotionOrder fromType(Byte code) {
        if (code == null) {
            return null;
        }
        for (LeasePromotionOrder v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
