/*
 * Wraps a ListRentalOrdersResponse in the RestResponseBase envelope as its response property,
 * which is readable and writable.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.RestResponseBase;

public class ListRentalOrdersRestResponse extends RestResponseBase {
    private ListRentalOrdersResponse response;

    public ListRentalOrdersResponse getResponse() {
        return response;
    }

    public void setResponse(ListRentalOrdersResponse response) {
        this.response = response;
    }
}
