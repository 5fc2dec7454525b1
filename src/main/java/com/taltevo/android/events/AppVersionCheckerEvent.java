package com.taltevo.android.events;

/**
 * Result of a version check, for the screen whose checker id matches: either a message (no update
 * or failure) or the update found.
 */
public class AppVersionCheckerEvent {
    public int checkerId;
    public String noUpdateMessage;
    public boolean isForced;
    public String targetVersion;
    public String downloadLink;
    public String updateDescription;

    public AppVersionCheckerEvent(int checkerId, String noUpdateMessage) {
        this.checkerId = checkerId;
        this.noUpdateMessage = noUpdateMessage;
    }

    public AppVersionCheckerEvent(int checkerId, boolean isForced, String targetVersion, String downloadLink, String updateDescription) {
        this.checkerId = checkerId;
        this.isForced = isForced;
        this.targetVersion = targetVersion;
        this.downloadLink = downloadLink;
        this.updateDescription = updateDescription;
    }
}
