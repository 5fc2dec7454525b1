/*
 * Read-only detail view holding one ActivityDTO, a creator flag and a roster of ActivityMemberDTO
 * entries. It also holds nextAnchor, a Long of the same type as ActivityListCommand's anchor.
 */
package com.taltevo.rest.activity;

import java.util.List;

public class ActivityListResponse {
    private ActivityDTO activity;
    private Integer creatorFlag;
    private Long nextAnchor;
    private List<ActivityMemberDTO> roster;

    public ActivityDTO getActivity() {
        return activity;
    }

    public Integer getCreatorFlag() {
        return creatorFlag;
    }

    public Long getNextAnchor() {
        return nextAnchor;
    }

    public List<ActivityMemberDTO> getRoster() {
        return roster;
    }
}
