/*
 * Vendor constants keyed by string codes, with a reverse lookup from a code.
 */
package com.taltevo.rest.organization;

public enum VendorType {
    ZHI_FU_BAO("10001"),
    WEI_XIN("10002");

    private String code;

    VendorType(String code) {
        this.code = code;
    }

    /**
     * Matches with equals on the exact string, so a null or unlisted code returns null.
     */
    public static VendorType fromCode(String code) {
        if (code != null) {
            for (VendorType t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
