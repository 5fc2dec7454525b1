package com.taltevo.rest.parking;

public class DownParkingSpaceLockCommand {
    private String lockId;
    private Long orderId;

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }
}
