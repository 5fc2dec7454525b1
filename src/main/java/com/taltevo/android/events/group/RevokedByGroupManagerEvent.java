/*
 * Event object holding a single group id, given at construction.
 */
package com.taltevo.android.events.group;

public class RevokedByGroupManagerEvent {
    public long groupId;

    public RevokedByGroupManagerEvent(long groupId) {
        this.groupId = groupId;
    }
}
