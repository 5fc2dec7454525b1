/*
 * Read-only description of one QR key for a door. It holds a Long id, the door name and display
 * name, the key string, a driver string and an extra string. It also carries two Long values: a
 * current time and an image timeout.
 */
package com.taltevo.rest.aclink;

public class DoorAccessQRKeyDTO {
    private Long currentTime;
    private String doorDisplayName;
    private String doorName;
    private String extra;
    private Long id;
    private String qrCodeKey;
    private String qrDriver;
    private Long qrImageTimeout;

    public Long getCurrentTime() {
        return currentTime;
    }

    public String getDoorDisplayName() {
        return doorDisplayName;
    }

    public String getDoorName() {
        return doorName;
    }

    public String getExtra() {
        return extra;
    }

    public Long getId() {
        return id;
    }

    public String getQrCodeKey() {
        return qrCodeKey;
    }

    public String getQrDriver() {
        return qrDriver;
    }

    public Long getQrImageTimeout() {
        return qrImageTimeout;
    }
}
