/*
 * Returns a List of ParkingRechargeRateDTO as the payload of a RestResponseBase reply; the list is
 * null until set.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;
import java.util.List;

public class ListParkingRechargeRatesRestResponse extends RestResponseBase {
    private List<ParkingRechargeRateDTO> response;

    public List<ParkingRechargeRateDTO> getResponse() {
        return response;
    }

    public void setResponse(List<ParkingRechargeRateDTO> response) {
        this.response = response;
    }
}
