package com.taltevo.android.events.user;

/**
 * state is the logon state (3 = logged on).
 */
public class LogonEvent {
    public int state;

    public LogonEvent(int state) {
        this.state = state;
    }
}
