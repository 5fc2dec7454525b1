package com.taltevo.android.volley;

/**
 * Outcome of the server's check of the session, carried by AuthChangedEvent.
 */
public enum AuthorizationState {
    /** a call that needs a session was made without a token */
    IDLE(1),
    /** the stored token can no longer log on: log off */
    EXIT(2),
    /** the token was refused: log on again with it */
    INVALID(3),
    /** the account logged on on another device */
    KICK_OFF(4),
    /** logged on again */
    SUCCESS(5);

    public final int code;

    AuthorizationState(int code) {
        this.code = code;
    }

    public static AuthorizationState fromCode(int code) {
        for (AuthorizationState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return null;
    }
}
