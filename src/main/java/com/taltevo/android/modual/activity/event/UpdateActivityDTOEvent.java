/*
 * Event carrying one ActivityDTO, set only in the constructor, with no setter.
 */
package com.taltevo.android.modual.activity.event;

import com.taltevo.rest.activity.ActivityDTO;

public class UpdateActivityDTOEvent {
    private ActivityDTO activityDTO;

    public UpdateActivityDTOEvent(ActivityDTO activityDTO) {
        this.activityDTO = activityDTO;
    }

    public ActivityDTO getActivityDTO() {
        return activityDTO;
    }
}
