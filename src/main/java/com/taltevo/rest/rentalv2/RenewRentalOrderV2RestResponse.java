/*
 * The same envelope as RenewRentalOrderRestResponse, but the response property holds a PreOrderDTO
 * instead of a CommonOrderDTO.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.order.PreOrderDTO;

public class RenewRentalOrderV2RestResponse extends RestResponseBase {
    private PreOrderDTO response;

    public PreOrderDTO getResponse() {
        return response;
    }

    public void setResponse(PreOrderDTO response) {
        this.response = response;
    }
}
