/*
 * Data holder that MapHelper.locate fills from a BDLocation and hands to a LocateResultListener.
 * Getters exist only for type, coordinates, POI name, address and city. Every other field is only
 * stored through its setter.
 */
package com.taltevo.android.sdk.map;

/**
 * One location fix: type (BDLocation codes), time, coordinates, the first nearby POI and, for
 * network fixes, the address.
 */
public class LocationMsg {
    /**
     * The raw BDLocation.getLocType() code, copied unchanged.
     */
    private int locateType;
    /**
     * Time of the fix, as the string returned by BDLocation.getTime().
     */
    private String locateTime;
    /**
     * Latitude and longitude are in the coordinate system that MapHelper requested. That is bd09ll
     * unless setCoorType changed it before locate.
     */
    private double latitude;
    private double longitude;
    /**
     * Accuracy radius taken from BDLocation.getRadius().
     */
    private float radius;
    /**
     * Id and name of the first entry in the fix's POI list. Both stay null when that list is null
     * or empty.
     */
    private String poiId;
    private String poiName;
    /**
     * Full address string from getAddrStr().
     */
    private String address;
    /**
     * MapHelper.locate never sets country, country code, city code, street number or describe.
     */
    private String country;
    private String countryCode;
    /**
     * Province, city, district and street stay null when the fix carries no address object.
     */
    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String street;
    private String streetNumber;
    private String describe;

    public int getLocateType() {
        return locateType;
    }

    public void setLocateType(int locateType) {
        this.locateType = locateType;
    }

    public void setLocateTime(String locateTime) {
        this.locateTime = locateTime;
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

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
