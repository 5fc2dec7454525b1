/*
 * Set-only request holder with a namespace id, a pusher identify string and a device identifier.
 */
package com.taltevo.rest.user;

public class SystemInfoCommand {
    private Integer namespaceId;
    /**
     * The field name is used as it stands, and the setter uses the same spelling.
     */
    private String pusherIdentify;
    private String deviceIdentifier;

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setPusherIdentify(String pusherIdentify) {
        this.pusherIdentify = pusherIdentify;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }
}
