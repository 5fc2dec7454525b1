/*
 * Event object carrying one activity id, set in the constructor.
 */
package com.taltevo.android.events.activity;

public class HideActivityBtnEvent {
    public long activityId;

    public HideActivityBtnEvent(long activityId) {
        this.activityId = activityId;
    }
}
