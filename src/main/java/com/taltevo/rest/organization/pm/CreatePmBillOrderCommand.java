/*
 * Holds the inputs for creating an order against a bill: a BigDecimal amount, the bill's Long id
 * and a free-text description.
 */
package com.taltevo.rest.organization.pm;

import java.math.BigDecimal;

public class CreatePmBillOrderCommand {
    private BigDecimal amount;
    private Long billId;
    private String description;

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
