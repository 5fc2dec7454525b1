/*
 * Exposes one nullable Integer car count through a getter, with no setter.
 */
package com.taltevo.rest.parking;

public class GetParkingCarNumsResponse {
    private Integer carNum;

    public Integer getCarNum() {
        return carNum;
    }
}
