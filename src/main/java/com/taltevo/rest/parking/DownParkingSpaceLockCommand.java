/*
 * Names a space lock by its string id together with an order's Long id.
 */
package com.taltevo.rest.parking;

public class DownParkingSpaceLockCommand {
    private String lockId;
    private Long orderId;

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }
}
