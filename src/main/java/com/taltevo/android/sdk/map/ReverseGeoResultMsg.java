/*
 * Result of a reverse geocode lookup: a formatted address, the coordinates, the address split into
 * parts, and nearby POIs. Only the POI list lacks a getter.
 */
package com.taltevo.android.sdk.map;

import java.util.List;

public class ReverseGeoResultMsg {
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Null until set, so check it before reading its fields.
     */
    private AddressComponent addressComponent;
    /**
     * Stored by reference as passed in.
     */
    private List<PoiMsg> poiInfoList;

    /**
     * Holder with public fields for the parts of the address, from street number up to province.
     */
    public static class AddressComponent {
        public String streetNumber;
        public String street;
        public String district;
        public String city;
        public String province;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public AddressComponent getAddressComponent() {
        return addressComponent;
    }

    public void setAddressComponent(AddressComponent addressComponent) {
        this.addressComponent = addressComponent;
    }

    public void setPoiInfoList(List<PoiMsg> poiInfoList) {
        this.poiInfoList = poiInfoList;
    }
}
