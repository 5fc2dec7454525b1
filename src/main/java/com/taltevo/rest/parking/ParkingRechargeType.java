/*
 * Recharge kinds with byte codes 1 and 2, each carrying a fixed description string.
 */
package com.taltevo.rest.parking;

public enum ParkingRechargeType {
    MONTHLY((byte) 1, "月卡充值"),
    TEMPORARY((byte) 2, "临时车缴费");

    private byte code;
    private String describe;

    ParkingRechargeType(byte code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    public byte getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * Matches on the unboxed value. Code 2 gives TEMPORARY, while 0, 3 or null give null, so guard
     * the result before calling getDescribe.
     */
    public static ParkingRechargeType fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (ParkingRechargeType v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
