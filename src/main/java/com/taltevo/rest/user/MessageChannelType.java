/*
 * Single-constant enum mapping USER to the lowercase code "user"; only getCode is provided.
 */
package com.taltevo.rest.user;

public enum MessageChannelType {
    USER("user");

    private String code;

    MessageChannelType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
