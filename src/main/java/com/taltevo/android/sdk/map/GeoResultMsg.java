/*
 * Holder for one forward geocoding result: its latitude, longitude and address. Each field is
 * filled through its own setter.
 */
package com.taltevo.android.sdk.map;

public class GeoResultMsg {
    private double latitude;
    private double longitude;
    private String address;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
