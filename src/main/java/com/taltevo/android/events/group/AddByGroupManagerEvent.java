/*
 * Event object carrying one group id, set in the constructor.
 */
package com.taltevo.android.events.group;

public class AddByGroupManagerEvent {
    public long groupId;

    public AddByGroupManagerEvent(long groupId) {
        this.groupId = groupId;
    }
}
