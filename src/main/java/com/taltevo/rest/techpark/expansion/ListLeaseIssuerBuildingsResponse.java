package com.taltevo.rest.techpark.expansion;

import com.taltevo.rest.community.BuildingDTO;
import java.util.List;

/**
 * Holds the list of BuildingDTO entries that getBuildings returns as a stored, possibly null, list
 * reference.
 */
public class ListLeaseIssuerBuildingsResponse {
    private List<BuildingDTO> buildings;

    public List<BuildingDTO> getBuildings() {
        return buildings;
    }
}
