/*
 * Flattens four kinds of server DTO (family, community, enterprise, organization) into one value
 * object. It holds a type code, display fields, community and region ids, forum ids and the source
 * DTO serialized with GsonHelper. Each toEntity overload maps a null DTO to null and turns null
 * Long ids into 0 through value, so 0 reads as absent. Fields a DTO kind does not carry get fixed
 * defaults, and the list helpers map whole server lists the same way.
 */
package com.taltevo.android.entity;

import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.address.CommunityDTO;
import com.taltevo.rest.community.CommunityType;
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.user.UserCurrentEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * What a scene is about (a family, community, enterprise or organization) in one shape, with the
 * DTO it came from as JSON. Stored in the entity table by EntityCache.
 */
public class Entity {
    private long id;
    private String entityType;
    private String avatar;
    private String displayName;
    private String entityJson;
    private byte communityType;
    private String community;
    private long communityId;
    private String region;
    private long regionId;
    private long defaultForumId;
    private long feedbackForumId;

    public Entity(long id, String entityType, String avatar, String displayName, String entityJson, byte communityType,
                  String community, long communityId, String region, long regionId, long defaultForumId, long feedbackForumId) {
        this.id = id;
        this.entityType = entityType;
        this.avatar = avatar;
        this.displayName = displayName;
        this.entityJson = entityJson;
        this.communityType = communityType;
        this.community = community;
        this.communityId = communityId;
        this.region = region;
        this.regionId = regionId;
        this.defaultForumId = defaultForumId;
        this.feedbackForumId = feedbackForumId;
    }

    /**
     * Unboxes a possibly null id; null becomes 0, so assigning to the primitive fields never
     * throws on unboxing.
     */
    private static long value(Long value) {
        return value == null ? 0L : value;
    }

    public static Entity toEntity(FamilyDTO dto) {
        // Families always get the residential community type and a default forum id of 0; the city
        // fills the region.
        return dto == null ? null : new Entity(value(dto.getId()), UserCurrentEntityType.FAMILY.getCode(), dto.getAvatarUrl(),
                dto.getDisplayName(), GsonHelper.toJson(dto), CommunityType.RESIDENTIAL.getCode(), dto.getCommunityName(),
                value(dto.getCommunityId()), dto.getCityName(), value(dto.getCityId()), 0L, value(dto.getFeedbackForumId()));
    }

    public static Entity toEntity(CommunityDTO dto) {
        // A community is its own community: its id and name fill both the entity and the community
        // fields, the type falls back to residential when absent, and there is no avatar.
        return dto == null ? null : new Entity(value(dto.getId()), UserCurrentEntityType.COMMUNITY.getCode(), null,
                dto.getName(), GsonHelper.toJson(dto), dto.getCommunityType() == null ? CommunityType.RESIDENTIAL.getCode() : dto.getCommunityType(),
                dto.getName(), value(dto.getId()), dto.getCityName(), value(dto.getCityId()), value(dto.getDefaultForumId()), value(dto.getFeedbackForumId()));
    }

    public static Entity toEntity(EnterpriseDTO dto) {
        // The display name falls back to the plain name only when it is null, not when it is
        // empty; community id, region and feedback forum are left empty.
        return dto == null ? null : new Entity(value(dto.getId()), UserCurrentEntityType.ENTERPRISE.getCode(), null,
                dto.getDisplayName() == null ? dto.getName() : dto.getDisplayName(), GsonHelper.toJson(dto),
                CommunityType.COMMERCIAL.getCode(), dto.getCommunityName(), 0L, null, 0L, value(dto.getDefaultForumId()), 0L);
    }

    public static Entity toEntity(OrganizationDTO dto) {
        // Same name fallback as enterprises, but community id and city name are kept while region
        // id stays 0.
        return dto == null ? null : new Entity(value(dto.getId()), UserCurrentEntityType.ORGANIZATION.getCode(), null,
                dto.getDisplayName() == null ? dto.getName() : dto.getDisplayName(), GsonHelper.toJson(dto),
                CommunityType.COMMERCIAL.getCode(), dto.getCommunityName(), value(dto.getCommunityId()), dto.getCityName(), 0L, value(dto.getDefaultForumId()), 0L);
    }

    /**
     * A null list yields an empty list; a null element inside yields a null entry, since toEntity
     * returns null for it.
     */
    public static List<Entity> families2Entities(List<FamilyDTO> dtos) {
        List<Entity> entities = new ArrayList<>();
        if (dtos != null) {
            for (FamilyDTO dto : dtos) {
                entities.add(toEntity(dto));
            }
        }
        return entities;
    }

    /**
     * Same contract as families2Entities, applied to enterprise DTOs.
     */
    public static List<Entity> enterprises2Entities(List<EnterpriseDTO> dtos) {
        List<Entity> entities = new ArrayList<>();
        if (dtos != null) {
            for (EnterpriseDTO dto : dtos) {
                entities.add(toEntity(dto));
            }
        }
        return entities;
    }

    public static List<Entity> organization2Entities(List<OrganizationDTO> dtos) {
        List<Entity> entities = new ArrayList<>();
        if (dtos != null) {
            for (OrganizationDTO dto : dtos) {
                entities.add(toEntity(dto));
            }
        }
        return entities;
    }

    public long getId() {
        return id;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEntityJson() {
        return entityJson;
    }

    public byte getCommunityType() {
        return communityType;
    }

    public String getCommunity() {
        return community;
    }

    public long getCommunityId() {
        return communityId;
    }

    public String getRegion() {
        return region;
    }

    public long getRegionId() {
        return regionId;
    }

    public long getDefaultForumId() {
        return defaultForumId;
    }

    public long getFeedbackForumId() {
        return feedbackForumId;
    }
}
