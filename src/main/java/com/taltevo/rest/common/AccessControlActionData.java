/*
 * Describes a door for access control: its id, a hardware id string, and four Byte flags for
 * highlighting, key showing, QR and smart support, all read through getters only. The flags are
 * Byte rather than boolean, so each can also be null.
 */
package com.taltevo.rest.common;

public class AccessControlActionData {
    private Long doorId;
    private String hardwareId;
    private Byte isHighlight;
    private Byte isSupportKeyShowing;
    private Byte isSupportQR;
    private Byte isSupportSmart;

    public Long getDoorId() {
        return doorId;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public Byte getIsHighlight() {
        return isHighlight;
    }

    public Byte getIsSupportKeyShowing() {
        return isSupportKeyShowing;
    }

    public Byte getIsSupportQR() {
        return isSupportQR;
    }

    public Byte getIsSupportSmart() {
        return isSupportSmart;
    }
}
