/*
 * Extends RestResponseBase with a single BarcodeDTO as its response payload.
 */
package com.taltevo.rest.barcode;

import com.taltevo.rest.RestResponseBase;

public class CheckBarcodeRestResponse extends RestResponseBase {
    private BarcodeDTO response;

    public BarcodeDTO getResponse() {
        return response;
    }

    public void setResponse(BarcodeDTO response) {
        this.response = response;
    }
}
