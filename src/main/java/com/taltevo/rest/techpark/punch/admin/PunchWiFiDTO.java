/*
 * Records one Wi-Fi network by its SSID and MAC address strings; both only have setters, and
 * neither format is checked here.
 */
package com.taltevo.rest.techpark.punch.admin;

public class PunchWiFiDTO {
    private String ssid;
    private String macAddress;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
