/*
 * Gives six message body kinds lowercase codes; for example, INNER_LINK uses "inner_link" with an
 * underscore.
 */
package com.taltevo.rest.messaging;

public enum MessageBodyType {
    TEXT("text"),
    IMAGE("image"),
    AUDIO("audio"),
    LINK("link"),
    INNER_LINK("inner_link"),
    NOTIFY("notify");

    private String code;

    MessageBodyType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
