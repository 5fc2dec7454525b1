package com.taltevo.rest.techpark.expansion;

/**
 * Lease promotion kinds; ORDINARY carries the string code ordinary, returned by getCode.
 */
public enum LeasePromotionType {
    ORDINARY("ordinary");

    private String code;

    LeasePromotionType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
