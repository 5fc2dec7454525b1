/*
 * Recharge order states with byte codes 1 to 4, each paired with a fixed description string.
 */
package com.taltevo.rest.parking;

public enum ParkingRechargeOrderStatus {
    PAID((byte) 1, "已支付"),
    RECHARGED((byte) 2, "充值成功"),
    FAILED((byte) 3, "充值失败"),
    REFUNDED((byte) 4, "已退款");

    private byte code;
    private String description;

    ParkingRechargeOrderStatus(byte code, String description) {
        this.code = code;
        this.description = description;
    }

    public byte getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Scans values() and compares unboxed bytes. Code 3 returns FAILED, and null, 0 or 5 return
     * null, so null-check the result before calling getDescription.
     */
    public static ParkingRechargeOrderStatus fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (ParkingRechargeOrderStatus v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
