/*
 * Numeric snapshot types stored in the snapshot table's type column.
 */
package com.taltevo.android.message.conversation.data;

public enum MessageSnapshotType {
    UNKNOWN(0),
    MESSAGE_SESSION(1);

    private int code;

    MessageSnapshotType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the constant with a matching code; any other value, such as 2, returns UNKNOWN.
     */
    public static MessageSnapshotType fromCode(int code) {
        for (MessageSnapshotType type : values()) {
            if (type.code == code) {
                return type;
            }
        }

        return UNKNOWN;
    }

}
