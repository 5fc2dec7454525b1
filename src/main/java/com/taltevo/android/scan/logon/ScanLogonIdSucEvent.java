package com.taltevo.android.scan.logon;

/**
 * The id read from the PC's logon code.
 */
public class ScanLogonIdSucEvent {

    private final String logonId;

    public ScanLogonIdSucEvent(String logonId) {
        this.logonId = logonId;
    }

    public String getLogonId() {
        return logonId;
    }
}
