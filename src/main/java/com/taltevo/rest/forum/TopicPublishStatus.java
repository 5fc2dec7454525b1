/*
 * Enum with one publish state, PUBLISHED, whose byte code 1 is returned by getCode.
 */
package com.taltevo.rest.forum;

public enum TopicPublishStatus {
    PUBLISHED((byte) 1);

    private byte code;

    TopicPublishStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
