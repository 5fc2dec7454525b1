/*
 * Keeps the user's current scene, and the scene they last chose, as JSON strings in local
 * preferences and answers questions about them. current and lastRelatedSceneChoose parse those
 * strings back, while the single-field getters read the current scene and return an empty string
 * when none is stored. update writes a new current scene and signals a context change, and reset
 * decides which scene stays current when a fresh scene list arrives, using the remembered choice.
 * The group-id lookups walk the cached scene list and parse each scene's entity content as a
 * family or an organization.
 */
package com.taltevo.android.scene;

import android.content.Context;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.SceneCache;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.ui.user.SceneType;
import com.taltevo.rest.user.UserCurrentEntityType;

import java.util.List;

public class SceneHelper {

    /**
     * Preference key for the current scene as JSON; an empty string means no scene is stored.
     */
    private static final String KEY = "pref_current_scene";
    /**
     * Preference key for the scene the user last chose; reset clears it once no scene in a new
     * list has its token.
     */
    private static final String KEY_LAST_USER_RELATED_SCENE_CHOOSE = "pref_last_user_related_scene_choose";

    /**
     * Parses the stored JSON on every call, so each getter below reads preferences again; returns
     * null when nothing is stored.
     */
    public static SceneDTO current() {
        Context context = TaltevoApp.getContext();
        String dto = LocalPreferences.getString(context, KEY, "");
        if (!Utils.isNullString(dto)) {
            return GsonHelper.fromJson(dto, SceneDTO.class);
        }
        return null;
    }

    public static SceneDTO lastRelatedSceneChoose() {
        Context context = TaltevoApp.getContext();
        String dto = LocalPreferences.getString(context, KEY_LAST_USER_RELATED_SCENE_CHOOSE, "");
        if (!Utils.isNullString(dto)) {
            return GsonHelper.fromJson(dto, SceneDTO.class);
        }
        return null;
    }

    /**
     * A null scene or one without a token erases the stored choice instead of saving it.
     */
    public static void saveLastRelatedSceneChoose(SceneDTO dto) {
        Context context = TaltevoApp.getContext();
        if(dto == null || dto.getSceneToken() == null) {
            LocalPreferences.saveString(context, KEY_LAST_USER_RELATED_SCENE_CHOOSE, "");
            return;
        }
        LocalPreferences.saveString(context, KEY_LAST_USER_RELATED_SCENE_CHOOSE, GsonHelper.toJson(dto));
    }

    public static void update(SceneDTO dto) {
        Context context = TaltevoApp.getContext();
        if (dto == null || dto.getSceneToken() == null) {
            LocalPreferences.saveString(context, KEY, "");
            return;
        }
        // Compares entity content, not token. With nothing stored, getEntityContent gives an empty
        // string, so the first real scene is written. A scene whose content equals the stored one
        // is neither written nor reported, even if its token differs.
        if (!getEntityContent().equals(dto.getEntityContent())) {
            LocalPreferences.saveString(context, KEY, GsonHelper.toJson(dto));
            // Reached only when the stored scene was actually replaced, so listeners are not told
            // about a repeated scene.
            TaltevoApp.onContextChanged();
        }
    }

    /**
     * Chooses the current scene after a new list arrives. An empty list clears it, and with
     * nothing stored the first element becomes current. Otherwise the current scene is kept while
     * the list still holds its entity content. When it is gone, it is also kept if a remembered
     * choice is still listed and differs from it; in every other case the first element replaces
     * it.
     */
    public static void reset(List<SceneDTO> list) {
        if (list == null || list.size() == 0) {
            Context context = TaltevoApp.getContext();
            LocalPreferences.saveString(context, KEY, "");
            return;
        }

        String currentStr = LocalPreferences.getString(TaltevoApp.getContext(), KEY, "");
        if (Utils.isNullString(currentStr)) {
            update(list.get(0));
            return;
        }

        SceneDTO currentScene = GsonHelper.fromJson(currentStr, SceneDTO.class);

        boolean isCurrentScenePost = false;
        for (SceneDTO sceneDTO : list) {
            // A null element also counts as a match, which keeps the current scene unchanged.
            if (sceneDTO == null || sceneDTO.getEntityContent().equals(currentScene.getEntityContent())) {
                isCurrentScenePost = true;
                break;
            }
        }

        if (isCurrentScenePost) {
            return;
        }

        /**
         * 如果有上一次用户选择的同一对象的scene, 不进行变更
         */
        SceneDTO lastSceneDTO = lastRelatedSceneChoose();
        boolean exists = false;

        // Drops the remembered choice when no listed scene has its token, so a stale choice cannot
        // keep a vanished scene current.
        if (lastSceneDTO != null) {
            for (SceneDTO sceneDTO : list) {
                if (sceneDTO.getSceneToken().equals(lastSceneDTO.getSceneToken())) {
                    exists = true;
                }
            }
            if (!exists) {
                lastSceneDTO = null;
                saveLastRelatedSceneChoose(null); // reset
            }
        }

        // Example: list [A, B], current C no longer listed, remembered choice B. B is listed and
        // C's token differs, so this returns and C stays. With no remembered choice, or with C as
        // the choice, A becomes current below.
        if (lastSceneDTO != null) {
            if (currentScene.getSceneToken().equals(lastSceneDTO.getSceneToken())) {
                // do nothing
            } else {
                return;
            }
        }

        update(list.get(0));
    }

    public static String getToken() {
        SceneDTO sceneDTO = current();
        if (sceneDTO == null)
            return "";

        return sceneDTO.getSceneToken();
    }

    public static String getSceneType() {
        SceneDTO sceneDTO = current();
        if (sceneDTO == null)
            return "";

        return sceneDTO.getSceneType();
    }

    public static String getDisplay() {
        SceneDTO sceneDTO = current();
        if (sceneDTO == null)
            return "";

        return sceneDTO.getName();
    }

    public static String getDisplayAlias() {
        SceneDTO sceneDTO = current();
        if (sceneDTO == null)
            return "";

        return sceneDTO.getAliasName();
    }

    public static String getTitleName() {
        SceneDTO sceneDTO = current();
        if (sceneDTO == null)
            return "";

        return sceneDTO.getTitleName();
    }



    public static String getEntityType() {
        SceneDTO sceneDTO = current();
        if (sceneDTO == null)
            return "";

        return sceneDTO.getEntityType();
    }

    public static String getEntityContent() {
        SceneDTO sceneDTO = current();
        if (sceneDTO == null)
            return "";

        return sceneDTO.getEntityContent();
    }

    /**
     * True only when the stored scene has a token that Utils.isNullString does not reject.
     */
    public static boolean isValid() {
        return !Utils.isNullString(getToken());
    }

    public static long getDefaultGroupId() {
        long groupId = 0;
        // The type comes from EntityHelper, not from the current scene, yet the organization
        // branch parses the current scene's entity content. An unknown code or any other type
        // leaves the result at 0.
        UserCurrentEntityType entityType = UserCurrentEntityType.fromCode(EntityHelper.getEntityType());
        if(entityType != null) {
            switch (entityType) {
                case FAMILY:
                    groupId = EntityHelper.getEntityContextId();
                    break;
                case ORGANIZATION:
                    OrganizationDTO organizationDTO = GsonHelper.fromJson(SceneHelper.getEntityContent(), OrganizationDTO.class);
                    if (organizationDTO!=null && organizationDTO.getGroupId()!=null) {
                        groupId = organizationDTO.getGroupId();
                    }
                    break;
            }
        }
        return groupId;
    }

    /**
     * Returns 0 for a zero group id, an empty cache or no match; otherwise the first cached scene
     * that matches decides the result.
     */
    public static long getContextIdByGroupId(long groupId) {
        long contextId = 0L;
        if (0L == groupId) {
            return contextId;
        }

        List<SceneDTO> list = SceneCache.getAll(TaltevoApp.getContext());
        if (list == null || list.size() == 0) {
            return contextId;
        }
        for (SceneDTO sceneDTO : list) {
            UserCurrentEntityType entityType = UserCurrentEntityType.fromCode(sceneDTO.getEntityType());
            if(entityType != null) {
                switch (entityType) {
                    case FAMILY:
                        FamilyDTO familyDTO = GsonHelper.fromJson(sceneDTO.getEntityContent(), FamilyDTO.class);
                        Entity entity = Entity.toEntity(familyDTO);
                        // For a family the matched entity id is itself the result. A family that
                        // does not match falls through and its content is also parsed as an
                        // organization.
                        if (entity != null && entity.getId() == groupId) {
                            contextId = entity.getId();
                            return contextId;
                        }
                        // a family without a match is also checked as an organization
                    case ORGANIZATION:
                    case ENTERPRISE:
                        OrganizationDTO organizationDTO = GsonHelper.fromJson(sceneDTO.getEntityContent(), OrganizationDTO.class);
                        if (organizationDTO != null && organizationDTO.getGroupId()!=null && organizationDTO.getGroupId() == groupId) {
                            // Returns the organization's own id, not the group id that matched.
                            contextId = organizationDTO.getId();
                            return contextId;
                        }
                        break;
                }
            }
        }
        return contextId;
    }

    /**
     * Same matching as getContextIdByGroupId, but returns the scene itself, and a family that does
     * not match does not fall through to the organization check. Returns null when nothing
     * matches.
     */
    public static SceneDTO getSceneByGroupId(long groupId) {
        SceneDTO scene = null;
        List<SceneDTO> list = SceneCache.getAll(TaltevoApp.getContext());
        if (list == null || list.size() == 0) {
            return scene;
        }
        for (SceneDTO sceneDTO : list) {
            UserCurrentEntityType entityType = UserCurrentEntityType.fromCode(sceneDTO.getEntityType());
            if(entityType != null) {
                switch (entityType) {
                    case FAMILY:
                        FamilyDTO familyDTO = GsonHelper.fromJson(sceneDTO.getEntityContent(), FamilyDTO.class);
                        Entity entity = Entity.toEntity(familyDTO);
                        if (entity != null && entity.getId() == groupId) {
                            return sceneDTO;
                        }
                        break;
                    case ORGANIZATION:
                    case ENTERPRISE:
                        OrganizationDTO organizationDTO = GsonHelper.fromJson(sceneDTO.getEntityContent(), OrganizationDTO.class);
                        if (organizationDTO != null && organizationDTO.getGroupId()!=null && organizationDTO.getGroupId() == groupId) {
                            return sceneDTO;
                        }
                        break;
                }
            }
        }
        return scene;
    }

    /**
     * True when the current scene's type code equals any of the four listed scene types; each
     * comparison reads the stored scene again.
     */
    public static boolean isCompany() {
        return SceneType.PM_ADMIN.getCode().equals(getSceneType())
                || SceneType.ENTERPRISE.getCode().equals(getSceneType())
                || SceneType.ENTERPRISE_NOAUTH.getCode().equals(getSceneType())
                || SceneType.PARK_TOURIST.getCode().equals(getSceneType());
    }

}
