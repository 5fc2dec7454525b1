/*
 * Read-only organization on the community map: id, name, a logo string and the list of
 * CommunityMapBuildingDTO entries it is linked to.
 */
package com.taltevo.rest.community_map;

import java.util.List;

public class CommunityMapOrganizationDTO {
    private List<CommunityMapBuildingDTO> buildings;
    private Long id;
    private String logo;
    private String name;

    public List<CommunityMapBuildingDTO> getBuildings() {
        return buildings;
    }

    public Long getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }
}
