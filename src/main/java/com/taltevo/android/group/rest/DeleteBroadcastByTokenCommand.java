/*
 * The command handed to DeleteBroadcastByTokenRequest, carrying only the broadcast token.
 */
package com.taltevo.android.group.rest;

public class DeleteBroadcastByTokenCommand {
    private String broadcastToken;

    public void setBroadcastToken(String broadcastToken) {
        this.broadcastToken = broadcastToken;
    }
}
