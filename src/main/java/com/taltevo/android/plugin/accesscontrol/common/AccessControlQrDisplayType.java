/*
 * Each constant carries a fixed int code from 1 to 4. fromCode scans the values for a match and
 * returns null for any other code, 0 included.
 */
package com.taltevo.android.plugin.accesscontrol.common;

/**
 * How the door-access QR screen lays out its keys.
 */
public enum AccessControlQrDisplayType {
    QR_DISPLAY_LINGLING(1), QR_DISPLAY_ZUOLIN(2), QR_DISPLAY_HUARUN(3), QR_DISPLAY_ZUOLIN_V2(4);

    private int code;

    AccessControlQrDisplayType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static AccessControlQrDisplayType fromCode(int code) {
        for (AccessControlQrDisplayType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
