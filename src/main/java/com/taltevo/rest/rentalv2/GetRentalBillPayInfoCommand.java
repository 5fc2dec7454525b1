/*
 * Request naming a bill by its Long id, plus a client app name, both set through setters.
 */
package com.taltevo.rest.rentalv2;

public class GetRentalBillPayInfoCommand {
    private Long id;
    private String clientAppName;

    public void setId(Long id) {
        this.id = id;
    }

    public void setClientAppName(String clientAppName) {
        this.clientAppName = clientAppName;
    }
}
