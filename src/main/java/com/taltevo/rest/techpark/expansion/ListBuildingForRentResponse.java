package com.taltevo.rest.techpark.expansion;

import java.util.List;

/**
 * One page of BuildingForRentDTO listings plus the anchor for the next page, both read through
 * getters.
 */
public class ListBuildingForRentResponse {
    private List<BuildingForRentDTO> dtos;
    private Long nextPageAnchor;

    public List<BuildingForRentDTO> getDtos() {
        return dtos;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
