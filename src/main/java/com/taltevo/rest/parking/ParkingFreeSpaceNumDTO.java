/*
 * Wraps one boxed Integer free-space count, which may be null.
 */
package com.taltevo.rest.parking;

public class ParkingFreeSpaceNumDTO {
    private Integer freeSpaceNum;

    public Integer getFreeSpaceNum() {
        return freeSpaceNum;
    }
}
