/*
 * Byte codes for mute state: NONE is 0 and MUTE is 1, read through getCode.
 */
package com.taltevo.rest.user;

public enum UserMuteNotificationFlag {
    NONE((byte) 0),
    MUTE((byte) 1);

    private byte code;

    UserMuteNotificationFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
