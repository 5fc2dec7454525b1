/*
 * Exposes a Byte status and a text string through two getters.
 */
package com.taltevo.rest.organization.pm;

public class GetRequestInfoResponse {
    private Byte status;
    private String text;

    public Byte getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }
}
