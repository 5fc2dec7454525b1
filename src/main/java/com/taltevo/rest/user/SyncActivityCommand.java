/*
 * Set-only report of client activity: app version code and name, channel, device and OS details,
 * collection time, data and config versions, and an internal IP.
 */
package com.taltevo.rest.user;

public class SyncActivityCommand {
    private String activityType;
    /**
     * The version code is numeric and the version name is text; each is stored on its own, so
     * nothing here ties one to the other.
     */
    private Long appVersionCode;
    private String appVersionName;
    private Long channelId;
    private String imeiNumber;
    private String deviceType;
    private String osInfo;
    /**
     * A boxed Long, so an omitted collection time is null rather than zero.
     */
    private Long collectTimeMillis;
    private String osType;
    /**
     * Two separate version numbers, each a boxed Long that stays null when not set.
     */
    private Long mktDataVersion;
    private Long reportConfigVersion;
    /**
     * Stored as a plain string; no address parsing or validation happens here.
     */
    private String internalIp;

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public void setAppVersionCode(Long appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public void setImeiNumber(String imeiNumber) {
        this.imeiNumber = imeiNumber;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setOsInfo(String osInfo) {
        this.osInfo = osInfo;
    }

    public void setCollectTimeMillis(Long collectTimeMillis) {
        this.collectTimeMillis = collectTimeMillis;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setMktDataVersion(Long mktDataVersion) {
        this.mktDataVersion = mktDataVersion;
    }

    public void setReportConfigVersion(Long reportConfigVersion) {
        this.reportConfigVersion = reportConfigVersion;
    }

    public void setInternalIp(String internalIp) {
        this.internalIp = internalIp;
    }
}
