/*
 * Returns one page of ActivityDTO entries and a nextPageAnchor of the same Long type as the
 * command's pageAnchor, through getters only.
 */
package com.taltevo.rest.ui.activity;

import com.taltevo.rest.activity.ActivityDTO;

import java.util.List;

public class ListOfficialActivitiesBySceneReponse {
    private List<ActivityDTO> activities;
    private Long nextPageAnchor;

    public List<ActivityDTO> getActivities() {
        return activities;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
