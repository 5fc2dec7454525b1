/*
 * Payload holding a single token, fixed by the constructor and without accessors.
 */
package com.taltevo.rest.rpc.client;

public class RegisterConnectionRequestPdu {
    private String token;

    public RegisterConnectionRequestPdu(String token) {
        this.token = token;
    }
}
