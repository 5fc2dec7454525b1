/*
 * Three display modes keyed by byte codes 1 to 3, with no constant for 0.
 */
package com.taltevo.rest.yellowPage;

public enum ServiceAllianceCategoryDisplayMode {
    LIST((byte) 1),
    IMAGE((byte) 2),
    IMAGE_APPLY((byte) 3);

    private byte code;

    ServiceAllianceCategoryDisplayMode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Linear scan over values(); (byte) 3 gives IMAGE_APPLY, while null, 0 or 4 give null.
     */
    public static ServiceAllianceCategoryDisplayMode fromCode(Byte code) {
        if (code != null) {
            for (ServiceAllianceCategoryDisplayMode t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
