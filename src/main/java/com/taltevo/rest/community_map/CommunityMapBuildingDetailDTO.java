/*
 * Read-only detail view of one building on the community map: id, name and description, its
 * attachments, and the organizations and shops placed in it.
 */
package com.taltevo.rest.community_map;

import com.taltevo.rest.community.BuildingAttachmentDTO;
import java.util.List;

public class CommunityMapBuildingDetailDTO {
    private List<BuildingAttachmentDTO> attachments;
    private String description;
    private Long id;
    private String name;
    /**
     * CommunityMapOrganizationDTO and CommunityMapShopDTO each hold their own building lists, so a
     * detail can nest building data one level down.
     */
    private List<CommunityMapOrganizationDTO> organizations;
    private List<CommunityMapShopDTO> shops;

    public List<BuildingAttachmentDTO> getAttachments() {
        return attachments;
    }

    public String getDescription() {
        return description;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CommunityMapOrganizationDTO> getOrganizations() {
        return organizations;
    }

    public List<CommunityMapShopDTO> getShops() {
        return shops;
    }
}
