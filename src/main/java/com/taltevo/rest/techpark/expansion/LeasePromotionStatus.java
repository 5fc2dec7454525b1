package com.taltevo.rest.techpark.expansion;

/**
 * Lease promotion states; RENTING has byte code 1, returned by getCode.
 */
public enum LeasePromotionStatus {
    RENTING((byte) 1);

    private byte code;

    LeasePromotionStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
