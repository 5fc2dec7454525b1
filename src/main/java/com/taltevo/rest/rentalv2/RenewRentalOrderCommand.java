/*
 * Request values for renewing a rental bill. It has the same bill id, rental type, time step and
 * cell count as GetRenewRentalOrderInfoCommand, plus an end time, an amount and a client app name,
 * all set through setters.
 */
package com.taltevo.rest.rentalv2;

import java.math.BigDecimal;

public class RenewRentalOrderCommand {
    private Long rentalBillId;
    private Byte rentalType;
    private Double timeStep;
    private Double cellCount;
    private Long endTime;
    /**
     * BigDecimal holds the amount exactly, whereas a Double would round decimal fractions such as
     * 0.1.
     */
    private BigDecimal amount;
    private String clientAppName;

    public void setRentalBillId(Long rentalBillId) {
        this.rentalBillId = rentalBillId;
    }

    public void setRentalType(Byte rentalType) {
        this.rentalType = rentalType;
    }

    public void setTimeStep(Double timeStep) {
        this.timeStep = timeStep;
    }

    public void setCellCount(Double cellCount) {
        this.cellCount = cellCount;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setClientAppName(String clientAppName) {
        this.clientAppName = clientAppName;
    }
}
