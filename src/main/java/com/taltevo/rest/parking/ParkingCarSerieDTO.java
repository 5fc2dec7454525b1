/*
 * Getter-only pair of a Long id and a String name.
 */
package com.taltevo.rest.parking;

public class ParkingCarSerieDTO {
    private String name;
    private Long id;

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }
}
