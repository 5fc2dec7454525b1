/*
 * Event object carrying one activity id, fixed at construction.
 */
package com.taltevo.android.events.activity;

public class CloseActivityEvent {
    public long activityId;

    public CloseActivityEvent(long activityId) {
        this.activityId = activityId;
    }
}
