/*
 * Reads the current scene's type and JSON content from SceneHelper and turns them into an Entity,
 * parsing the content as a family, community or organization DTO depending on the scene type. The
 * no-argument getters rebuild that Entity through the private toEntity() on every call, so nothing
 * is cached and each answer follows whatever SceneHelper returns at that moment. When no entity
 * can be built, those getters fall back to fixed values: 0, an empty string, the residential
 * community type, a localized placeholder name, or the forum ids 1 and 2. The membership checks
 * work the other way round, parsing the Entity's stored JSON again according to its entity type to
 * read a member status.
 */
package com.taltevo.android.entity;

import android.content.Context;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.address.CommunityDTO;
import com.taltevo.rest.community.CommunityType;
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.ui.user.SceneType;
import com.taltevo.rest.user.UserCurrentEntityType;

public class EntityHelper {

    private static final String TAG = EntityHelper.class.getName();

    /**
     * Application-wide context, used here only to resolve the placeholder name strings.
     */
    private static Context getContext() {
        return TaltevoApp.getContext();
    }

    /**
     * Builds the Entity for the active scene. It returns null when the type or content is empty,
     * when SceneType does not know the code, or when the type has no case below. For example, a
     * PARK_TOURIST scene parses its content as a CommunityDTO, the same as DEFAULT.
     */
    private static Entity toEntity() {
        Entity entity = null;
        String sceneType = SceneHelper.getSceneType();
        String entityContent = SceneHelper.getEntityContent();
        if (!Utils.isNullString(sceneType) && !Utils.isNullString(entityContent)) {
            SceneType type = SceneType.fromCode(sceneType);
            if (type != null) {
                switch (type) {
                    case FAMILY:
                        entity = Entity.toEntity(GsonHelper.fromJson(entityContent, FamilyDTO.class));
                        break;
                    case DEFAULT:
                    case PARK_TOURIST:
                        entity = Entity.toEntity(GsonHelper.fromJson(entityContent, CommunityDTO.class));
                        break;
                    case ENTERPRISE:
                    case ENTERPRISE_NOAUTH:
                    case PM_ADMIN:
                        entity = Entity.toEntity(GsonHelper.fromJson(entityContent, OrganizationDTO.class));
                        break;
                }
            }
        }
        return entity;
    }

    /**
     * Uses the same type-to-DTO mapping as the private toEntity(), but reads type and content from
     * the given SceneDTO, so it can build an Entity for a scene other than the active one; a null
     * scene yields null.
     */
    public static Entity toEntity(SceneDTO scene) {
        Entity entity = null;
        if (scene != null) {
            String sceneType = scene.getSceneType();
            String entityContent = scene.getEntityContent();
            if (!Utils.isNullString(sceneType) && !Utils.isNullString(entityContent)) {
                SceneType type = SceneType.fromCode(sceneType);
                if (type != null) {
                    switch (type) {
                        case FAMILY:
                            entity = Entity.toEntity(GsonHelper.fromJson(entityContent, FamilyDTO.class));
                            break;
                        case DEFAULT:
                        case PARK_TOURIST:
                            entity = Entity.toEntity(GsonHelper.fromJson(entityContent, CommunityDTO.class));
                            break;
                        case PM_ADMIN:
                        case ENTERPRISE:
                        case ENTERPRISE_NOAUTH:
                            entity = Entity.toEntity(GsonHelper.fromJson(entityContent, OrganizationDTO.class));
                            break;
                    }
                }
            }
        }
        return entity;
    }

    public static String getCurrentCommunityName() {
        String ret = null;
        Entity entity = toEntity();
        // The entity's community name wins when it is present and non-empty; otherwise a
        // placeholder string is chosen from the scene type.
        if (entity != null && !Utils.isNullString(entity.getCommunity())) {
            ret = entity.getCommunity();
        } else {
            // Also reached when the entity is null, for example for a scene with empty content: a
            // FAMILY scene then gets get_community_of_mine, an ENTERPRISE scene gets
            // get_enterprise_of_mine, and an unlisted or unknown type falls back to the community
            // string.
            SceneType type = SceneType.fromCode(SceneHelper.getSceneType());
            if (type != null) {
                switch (type) {
                    case FAMILY:
                    case DEFAULT:
                        ret = getContext().getString(R.string.get_community_of_mine);
                        break;
                    case PARK_TOURIST:
                    case ENTERPRISE:
                    case ENTERPRISE_NOAUTH:
                    case PM_ADMIN:
                        ret = getContext().getString(R.string.get_enterprise_of_mine);
                        break;
                    default:
                        ret = getContext().getString(R.string.get_community_of_mine);
                        break;
                }
            } else {
                ret = getContext().getString(R.string.get_community_of_mine);
            }

        }
        return ret;
    }
    /**
     * Each getter below rebuilds the entity and substitutes a fixed value when it is null, so a
     * returned 0 or empty string cannot be told apart from an entity that really holds that value.
     */
    public static long getCurrentCommunityId() {
        Entity entity = toEntity();
        return entity == null ? 0L : entity.getCommunityId();
    }
    /**
     * Without an entity the community type falls back to RESIDENTIAL's code rather than to 0.
     */
    public static byte getCurrentCommunityType() {
        Entity entity = toEntity();
        return entity == null ? CommunityType.RESIDENTIAL.getCode() : entity.getCommunityType();
    }

    /**
     * The city id and name are read from the entity's region fields.
     */
    public static long getMyCityId() {
        Entity entity = toEntity();
        return entity == null ? 0L : entity.getRegionId();
    }
    public static String getMyCityName() {
        Entity entity = toEntity();
        return entity == null ? "" : entity.getRegion();
    }
    public static long getEntityContextId() {
        Entity entity = toEntity();
        return entity == null ? 0L : entity.getId();
    }
    public static String getEntityContextDisplay() {
        Entity entity = toEntity();
        return entity == null ? "" : entity.getDisplayName();
    }
    public static String getEntityType() {
        Entity entity = toEntity();
        return entity == null ? "" : entity.getEntityType();
    }
    public static boolean isCurrentMemberActive() {
        return isMemberActive(toEntity());
    }
    /**
     * True only when the entity's stored JSON parses to a DTO whose status equals ACTIVE's code. A
     * null entity, an unknown entity type, empty JSON or JSON that parses to null all give false.
     */
    public static boolean isMemberActive(Entity entity) {
        boolean present = false;

        if (entity != null) {
            UserCurrentEntityType userCurrentEntityType = UserCurrentEntityType.fromCode(entity.getEntityType());

            if (userCurrentEntityType != null) {
                String entityContent = entity.getEntityJson();
                if (!Utils.isNullString(entityContent)) {
                    switch (userCurrentEntityType) {
                        // The braces on this case and the next keep each local dto inside its own
                        // case, which lets the ORGANIZATION case declare its own dto in the shared
                        // switch scope.
                        case FAMILY: {
                            FamilyDTO dto = GsonHelper.fromJson(entityContent, FamilyDTO.class);
                            present = dto != null && dto.getMembershipStatus() == GroupMemberStatus.ACTIVE.getCode();
                            break;
                        }
                        // Enterprise membership is read from the contact status, which is checked
                        // for null before the comparison.
                        case ENTERPRISE: {
                            EnterpriseDTO dto = GsonHelper.fromJson(entityContent, EnterpriseDTO.class);
                            present = dto != null && dto.getContactStatus() != null && dto.getContactStatus() == GroupMemberStatus.ACTIVE.getCode();
                            break;
                        }
                        case ORGANIZATION:
                            // Organization membership is read from the member status field, also
                            // null-checked first.
                            OrganizationDTO dto = GsonHelper.fromJson(entityContent, OrganizationDTO.class);
                            present = dto != null && dto.getMemberStatus() != null && dto.getMemberStatus() == GroupMemberStatus.ACTIVE.getCode();
                            break;
                    }
                }

            }
        }
        return present;
    }
    public static GroupMemberStatus getGroupMemberStatus() {
        Entity entity = toEntity();
        return getGroupMemberStatus(entity);
    }
    /**
     * Maps the entity's stored status code to a GroupMemberStatus by entity type, reading the same
     * fields as isMemberActive. It returns null for a null entity, an unknown type or JSON that
     * parses to null; otherwise it returns whatever GroupMemberStatus.fromCode gives for the code.
     */
    public static GroupMemberStatus getGroupMemberStatus(Entity entity) {
        GroupMemberStatus status = null;
        if (entity != null) {
            UserCurrentEntityType userCurrentEntityType = UserCurrentEntityType.fromCode(entity.getEntityType());

            if (userCurrentEntityType != null) {
                switch (userCurrentEntityType) {
                    case FAMILY:
                        FamilyDTO dto = GsonHelper.fromJson(entity.getEntityJson(), FamilyDTO.class);
                        if (dto != null) {
                            status = GroupMemberStatus.fromCode(dto.getMembershipStatus());
                        }
                        break;
                    case ENTERPRISE:
                        EnterpriseDTO enterProfileDTO = GsonHelper.fromJson(entity.getEntityJson(), EnterpriseDTO.class);
                        if (enterProfileDTO != null) {
                            status = GroupMemberStatus.fromCode(enterProfileDTO.getContactStatus());
                        }
                        break;
                    case ORGANIZATION:
                        OrganizationDTO orgDTO = GsonHelper.fromJson(entity.getEntityJson(), OrganizationDTO.class);
                        if (orgDTO != null) {
                            status = GroupMemberStatus.fromCode(orgDTO.getMemberStatus());
                        }
                        break;
                }
            }
        }
        return status;
    }

    /**
     * Unlike the other id getters, the two forum lookups fall back to the non-zero ids 1 and 2
     * rather than to 0.
     */
    public static long getDefaultForumId() {
        Entity entity = toEntity();
        return entity == null ? 1L : entity.getDefaultForumId();
    }

    public static long getFeedbackForumId() {
        Entity entity = toEntity();
        return entity == null ? 2L : entity.getFeedbackForumId();
    }

}
