/*
 * Defines a single flag value, MUTE with byte code 1, and no lookup from a code.
 */
package com.taltevo.rest.group;

public enum GroupMemberMuteNotificationFlag {
    MUTE((byte) 1);

    private byte code;

    GroupMemberMuteNotificationFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
