/*
 * Names the single code 1 as TOP; no other top-flag byte has a constant.
 */
package com.taltevo.rest.news;

public enum NewsTopFlag {
    TOP((byte) 1);

    private byte code;

    NewsTopFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
