/*
 * Getter-only temporary fee quote: plate, BigDecimal price, order token, entry time and parking
 * time. Any getter may return null, so check price before calling compareTo on it.
 */
package com.taltevo.rest.parking;

import java.math.BigDecimal;

public class ParkingTempFeeDTO {
    private BigDecimal price;
    private String plateNumber;
    private String orderToken;
    private Long entryTime;
    private Long parkingTime;

    public BigDecimal getPrice() {
        return price;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getOrderToken() {
        return orderToken;
    }

    public Long getEntryTime() {
        return entryTime;
    }

    public Long getParkingTime() {
        return parkingTime;
    }
}
