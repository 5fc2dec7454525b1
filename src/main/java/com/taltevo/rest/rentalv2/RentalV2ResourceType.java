/*
 * Resource type whose single constant, VIP_PARKING, carries the string code vip_parking.
 */
package com.taltevo.rest.rentalv2;

public enum RentalV2ResourceType {
    VIP_PARKING("vip_parking");

    private String code;

    RentalV2ResourceType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
