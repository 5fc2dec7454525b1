package com.taltevo.android.push.websocket;

/**
 * Payload of the first frame on the push connection.
 */
public class HandShakeMessage {
    private String deviceId;
    private String deviceType;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
