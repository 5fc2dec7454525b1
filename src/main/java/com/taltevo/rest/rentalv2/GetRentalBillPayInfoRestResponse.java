/*
 * Puts a CommonOrderDTO from the order package into the RestResponseBase envelope as the response
 * property, with both a getter and a setter.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.order.CommonOrderDTO;

public class GetRentalBillPayInfoRestResponse extends RestResponseBase {
    private CommonOrderDTO response;

    public CommonOrderDTO getResponse() {
        return response;
    }

    public void setResponse(CommonOrderDTO response) {
        this.response = response;
    }
}
