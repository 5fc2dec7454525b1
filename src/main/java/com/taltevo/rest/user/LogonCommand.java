/*
 * Credential request holder with user identifier, password, device identifier, namespace id and
 * region code.
 */
package com.taltevo.rest.user;

public class LogonCommand {
    private String userIdentifier;
    private String password;
    private String deviceIdentifier;
    private Integer namespaceId;
    /**
     * Boxed Integer, so an omitted region code is null, not zero.
     */
    private Integer regionCode;

    /**
     * Only the user identifier and region code can be read back; password, device identifier and
     * namespace id are set-only.
     */
    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public Integer getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(Integer regionCode) {
        this.regionCode = regionCode;
    }
}
