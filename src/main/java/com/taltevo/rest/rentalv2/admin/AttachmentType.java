/*
 * Attachment kinds as byte codes from 0 (ATTACHMENT) to 5 (GOOD_ITEM).
 */
package com.taltevo.rest.rentalv2.admin;

public enum AttachmentType {
    ATTACHMENT((byte) 0),
    TEXT_REMARK((byte) 1),
    LICENSE_NUMBER((byte) 2),
    SHOW_CONTENT((byte) 3),
    RECOMMEND_USER((byte) 4),
    GOOD_ITEM((byte) 5);

    private byte code;

    AttachmentType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Matches the unboxed code against each constant in order; null and unlisted codes such as 6
     * give null.
     */
    public static AttachmentType fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (AttachmentType v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
