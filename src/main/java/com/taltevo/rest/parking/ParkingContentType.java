/*
 * Single String-coded content type; getCode returns the literal image.
 */
package com.taltevo.rest.parking;

public enum ParkingContentType {
    IMAGE("image");

    private String code;

    ParkingContentType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
