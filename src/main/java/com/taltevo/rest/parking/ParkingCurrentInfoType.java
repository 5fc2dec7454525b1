/*
 * Byte codes 0 to 2 for NONE, CAR_NUM and FREE_PLACE, with a reverse lookup.
 */
package com.taltevo.rest.parking;

public enum ParkingCurrentInfoType {
    NONE((byte) 0),
    CAR_NUM((byte) 1),
    FREE_PLACE((byte) 2);

    private byte code;

    ParkingCurrentInfoType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Accepts ParkingLotDTO.getCurrentInfoType() directly. Code 2 gives FREE_PLACE, while null or
     * 3 gives null rather than NONE.
     */
    public static ParkingCurrentInfoType fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (ParkingCurrentInfoType v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
