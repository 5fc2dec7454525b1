package com.taltevo.rest.techpark.expansion;

/**
 * Query for enterprise details, filtered by building name and community id, both set through
 * setters.
 */
public class ListEnterpriseDetailCommand {
    private String buildingName;
    private Long communityId;

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }
}
