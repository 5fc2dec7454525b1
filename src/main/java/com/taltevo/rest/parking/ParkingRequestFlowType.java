/*
 * Flow mode codes 0 to 3, with the code held as a boxed Byte.
 */
package com.taltevo.rest.parking;

public enum ParkingRequestFlowType {
    FORBIDDEN((byte) 0),
    QUEQUE((byte) 1),
    SEMI_AUTOMATIC((byte) 2),
    INTELLIGENT((byte) 3);

    private Byte code;

    ParkingRequestFlowType(Byte code) {
        this.code = code;
    }

    public Byte getCode() {
        return code;
    }

    /**
     * Uses equals because both sides are Byte objects, so values are compared. Null input returns
     * null before the loop, and 5 matches nothing and gives null.
     */
    public static ParkingRequestFlowType fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (ParkingRequestFlowType v : values()) {
            if (v.code.equals(code)) {
                return v;
            }
        }
        return null;
    }
}
