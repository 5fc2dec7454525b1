/*
 * One page of buildings plus the anchor for the next page; both are read-only and null unless
 * filled reflectively.
 */
package com.taltevo.rest.community;

import java.util.List;

public class ListBuildingCommandResponse {
    private Long nextPageAnchor;
    private List<BuildingDTO> buildings;

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public List<BuildingDTO> getBuildings() {
        return buildings;
    }
}
