/*
 * Defines a single meta object type, MESSAGE_ROUTER, whose code is "message.router" with a dot.
 */
package com.taltevo.rest.messaging;

public enum MetaObjectType {
    MESSAGE_ROUTER("message.router");

    private String code;

    MetaObjectType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
