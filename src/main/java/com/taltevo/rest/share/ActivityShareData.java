/*
 * Carries the id of the activity to share, set through its single setter.
 */
package com.taltevo.rest.share;

public class ActivityShareData {
    private Long activityId;

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }
}
