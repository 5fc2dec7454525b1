/*
 * Event carrying one ActivityDTO, fixed at construction and read through its getter.
 */
package com.taltevo.android.modual.activity.event;

import com.taltevo.rest.activity.ActivityDTO;

public class CancelSignUpEvent {
    private ActivityDTO activityDTO;

    public CancelSignUpEvent(ActivityDTO activityDTO) {
        this.activityDTO = activityDTO;
    }

    public ActivityDTO getActivityDTO() {
        return activityDTO;
    }
}
