/*
 * Maps whether a group name is empty to the byte codes 0 and 1 and back.
 */
package com.taltevo.rest.group;

public enum GroupNameEmptyFlag {
    NO_EMPTY((byte) 0),
    EMPTY((byte) 1);

    private byte code;

    GroupNameEmptyFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Returns EMPTY for 1 and NO_EMPTY for 0; null input or any other code gives null rather than
     * an exception.
     */
    public static GroupNameEmptyFlag fromCode(Byte code) {
        if (code != null) {
            for (GroupNameEmptyFlag t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
