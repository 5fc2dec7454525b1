/*
 * Request to change payment info for a bill, carrying an id and a Long amount rather than a
 * BigDecimal.
 */
package com.taltevo.rest.rentalv2;

public class ChangeRentalBillPayInfoCommand {
    private Long id;
    private Long amount;

    public void setId(Long id) {
        this.id = id;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }
}
