package com.taltevo.rest.rentalv2;

public class GetRenewRentalOrderInfoCommand {
    private Long rentalBillId;
    private Byte rentalType;
    private Double timeStep;
    private Double cellCount;

    public Long getRentalBillId() {
        return rentalBillId;
    }

    public void setRentalBillId(Long rentalBillId) {
        this.rentalBillId = rentalBillId;
    }

    public Byte getRentalType() {
        return rentalType;
    }

    public void setRentalType(Byte rentalType) {
        this.rentalType = rentalType;
    }

    public Double getTimeStep() {
        return timeStep;
    }

    public void setTimeStep(Double timeStep) {
        this.timeStep = timeStep;
    }

    public Double getCellCount() {
        return cellCount;
    }

    public void setCellCount(Double cellCount) {
        this.cellCount = cellCount;
    }
}
