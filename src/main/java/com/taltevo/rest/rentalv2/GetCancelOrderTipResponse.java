/*
 * Cancellation tip result holding one text string, exposed by a getter only.
 */
package com.taltevo.rest.rentalv2;

public class GetCancelOrderTipResponse {
    private String tip;

    public String getTip() {
        return tip;
    }
}
