package com.taltevo.android.vendor.modual.park.rest;

/**
 * Ends a VIP parking order (bill) before its time.
 */
public class CompleteRentalOrderCommand {
    private Long rentalBillId;

    public Long getRentalBillId() {
        return rentalBillId;
    }

    public void setRentalBillId(Long rentalBillId) {
        this.rentalBillId = rentalBillId;
    }
}
