/*
 * Getter-only record of where a plate was found: lot name, location text and a Long entry time.
 * There are no setters, so a default-constructed instance returns null from every getter.
 */
package com.taltevo.rest.parking;

public class ParkingCarLocationDTO {
    private String plateNumber;
    private String parkingLotName;
    private String location;
    private Long entryTime;

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getParkingLotName() {
        return parkingLotName;
    }

    public String getLocation() {
        return location;
    }

    public Long getEntryTime() {
        return entryTime;
    }
}
