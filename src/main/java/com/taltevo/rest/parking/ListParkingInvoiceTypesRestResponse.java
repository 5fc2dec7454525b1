/*
 * Returns a List of ParkingInvoiceTypeDTO as the payload; it is null rather than empty until
 * setResponse runs.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;
import java.util.List;

public class ListParkingInvoiceTypesRestResponse extends RestResponseBase {
    private List<ParkingInvoiceTypeDTO> response;

    public List<ParkingInvoiceTypeDTO> getResponse() {
        return response;
    }

    public void setResponse(List<ParkingInvoiceTypeDTO> response) {
        this.response = response;
    }
}
