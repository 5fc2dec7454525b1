/*
 * Read-only system settings: content cache config, a scan-for-logon server string, payment
 * platform id, publish flag, address dialog style, access points and content server.
 */
package com.taltevo.rest.user;

import java.util.List;

public class SystemInfoResponse {
    private ContentCacheConfigDTO contentCacheConfig;
    private String scanForLogonServer;
    private Long paymentPlatform;
    /**
     * A raw byte; MyPublishFlag.fromCode maps 1 to DISPLAY and maps anything else, or null, to
     * null.
     */
    private Byte myPublishFlag;
    private Integer addressDialogStyle;
    private List<String> accessPoints;
    private String contentServer;

    public ContentCacheConfigDTO getContentCacheConfig() {
        return contentCacheConfig;
    }

    public String getScanForLogonServer() {
        return scanForLogonServer;
    }

    public Long getPaymentPlatform() {
        return paymentPlatform;
    }

    public Byte getMyPublishFlag() {
        return myPublishFlag;
    }

    public Integer getAddressDialogStyle() {
        return addressDialogStyle;
    }

    /**
     * Returns the stored list reference, not a copy.
     */
    public List<String> getAccessPoints() {
        return accessPoints;
    }

    public String getContentServer() {
        return contentServer;
    }
}
