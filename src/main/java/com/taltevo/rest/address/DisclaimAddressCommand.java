/*
 * Carries only the id of the address being disclaimed.
 */
package com.taltevo.rest.address;

public class DisclaimAddressCommand {
    private Long addressId;

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }
}
