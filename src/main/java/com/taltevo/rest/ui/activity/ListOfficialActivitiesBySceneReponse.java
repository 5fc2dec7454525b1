package com.taltevo.rest.ui.activity;

import com.taltevo.rest.activity.ActivityDTO;

import java.util.List;

public class ListOfficialActivitiesBySceneReponse {
    private List<ActivityDTO> activities;

    public List<ActivityDTO> getActivities() {
        return activities;
    }
}
