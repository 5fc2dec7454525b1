package com.taltevo.rest.parking;

import java.math.BigDecimal;

public class ParkingTempFeeDTO {
    private BigDecimal price;
    private String plateNumber;

    public BigDecimal getPrice() {
        return price;
    }

    public String getPlateNumber() {
        return plateNumber;
    }
}
