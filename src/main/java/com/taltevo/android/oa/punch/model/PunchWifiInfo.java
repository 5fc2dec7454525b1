/*
 * Holds one Wi-Fi network used for punching, with its SSID, an id and two hardware addresses, and
 * converts it into a list of single-address copies or a PunchWiFiDTO. Equality and hashing use
 * macAddress alone, so sets and maps merge entries that share it.
 */
package com.taltevo.android.oa.punch.model;

import com.taltevo.android.tools.Utils;
import com.taltevo.rest.techpark.punch.admin.PunchWiFiDTO;
import com.taltevo.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class PunchWifiInfo {
    private static final String TAG = PunchWifiInfo.class.getSimpleName();

    private Long id;
    private String ssid;
    private String macAddress;
    private String bssid;

    @Override
    public String toString() {
        return StringHelper.toJsonString(this);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    /**
     * Builds copies that each carry the SSID and exactly one address in macAddress; id and bssid
     * stay unset on them. The bssid copy comes first, and the list holds zero, one or two entries.
     */
    public List<PunchWifiInfo> toPunchWifiInfo() {
        List<PunchWifiInfo> punchWiFiDTOs = new ArrayList<>();

        // Skipped when bssid is null or equals macAddress ignoring case, so "AA:BB" against
        // "aa:bb" yields only the macAddress copy below and the address is not listed twice.
        if (null != bssid && !bssid.equalsIgnoreCase(macAddress)) {
            PunchWifiInfo punchWifiInfo = new PunchWifiInfo();
            punchWifiInfo.setSsid(ssid);
            punchWifiInfo.setMacAddress(bssid);
            punchWiFiDTOs.add(punchWifiInfo);
        }

        if (!Utils.isNullString(macAddress)) {
            PunchWifiInfo punchWifiInfo = new PunchWifiInfo();
            punchWifiInfo.setSsid(ssid);
            punchWifiInfo.setMacAddress(macAddress);
            punchWiFiDTOs.add(punchWifiInfo);
        }

        return punchWiFiDTOs;
    }

    /**
     * Only ssid and macAddress reach the DTO; id and bssid are dropped.
     */
    public PunchWiFiDTO getPunchWifiDTO() {
        PunchWiFiDTO punchWiFiDTO = new PunchWiFiDTO();
        punchWiFiDTO.setSsid(this.ssid);
        punchWiFiDTO.setMacAddress(this.macAddress);
        return punchWiFiDTO;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof PunchWifiInfo)) return false;

        PunchWifiInfo that = (PunchWifiInfo) o;

        // SSID, id and bssid are ignored, so two entries with the same macAddress compare equal;
        // hashCode uses the same field to stay consistent with this.
        return getMacAddress() != null ? getMacAddress().equals(that.getMacAddress()) : that.getMacAddress() == null;

    }

    @Override
    public int hashCode() {
        return getMacAddress() != null ? getMacAddress().hashCode() : 0;
    }
}
