/*
 * Carries four request values (a rental bill id, a rental type code, a time step and a cell
 * count). Each is set through its own setter, and the class declares no getters.
 */
package com.taltevo.rest.rentalv2;

public class GetRenewRentalOrderInfoCommand {
    private Long rentalBillId;
    private Byte rentalType;
    private Double timeStep;
    private Double cellCount;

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
}
