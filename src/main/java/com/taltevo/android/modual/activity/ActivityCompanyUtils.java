/*
 * Combines two sources into one list of companies an activity can be linked to: organization and
 * enterprise scenes from the scene cache, and user-added custom companies kept as a JSON array
 * under one preference key. getActivityCompanyList reads the cache first and then appends
 * getCustomCompanyList's entries. addEntity searches that combined list by name and writes to
 * preferences only when no name matches. getDefaultCompany ignores both sources and reads the
 * current scene context instead.
 */
package com.taltevo.android.modual.activity;

import android.content.Context;
import android.text.TextUtils;

import com.taltevo.android.cache.SceneCache;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.modual.activity.entity.ActivityCompanyEntity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.user.UserCurrentEntityType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActivityCompanyUtils {
    /**
     * The custom companies are stored under this key as one JSON array string; addEntity rewrites
     * the whole array each time it saves.
     */
    private static final String PREF_KEY_ACTIVITY_CUSTOM_COMPANY = "pref_key_activity_custom_company";

    /**
     * Returns a new mutable list, so addEntity can append to it and save it back; the result is
     * empty when nothing can be parsed.
     */
    public static ArrayList<ActivityCompanyEntity> getCustomCompanyList(Context context) {
        ArrayList<ActivityCompanyEntity> resultList = new ArrayList<>();
        String customCompanyStr = LocalPreferences.getString(context, PREF_KEY_ACTIVITY_CUSTOM_COMPANY, "");
        // The TypeToken keeps the generic element type, so Gson builds ActivityCompanyEntity
        // elements rather than generic maps.
        Type type = new TypeToken<ArrayList<ActivityCompanyEntity>>() {
        }.getType();
        ArrayList<ActivityCompanyEntity> companyEntities = GsonHelper.fromJson(customCompanyStr, type);
        // A null parse result leaves the list empty instead of failing in addAll.
        if (companyEntities != null) {
            resultList.addAll(companyEntities);
        }
        return resultList;
    }

    /**
     * Cached scenes come first, in cache order, followed by the custom entries; addEntity's name
     * lookup walks the list in this same order.
     */
    public static ArrayList<ActivityCompanyEntity> getActivityCompanyList(Context context) {
        ArrayList<ActivityCompanyEntity> results = new ArrayList<>();
        List<SceneDTO> dtos = SceneCache.getAll(context);
        for (SceneDTO sceneDTO : dtos) {
            if (sceneDTO != null) {
                String entityType = sceneDTO.getEntityType();
                UserCurrentEntityType currentEntityType = UserCurrentEntityType.fromCode(entityType);
                // Only organization and enterprise scenes are turned into entries; any other type
                // has no matching case and is skipped.
                switch (currentEntityType) {
                    case ORGANIZATION:
                        Entity entity = Entity.toEntity(GsonHelper.fromJson(sceneDTO.getEntityContent(), OrganizationDTO.class));
                        ActivityCompanyEntity companyEntity = new ActivityCompanyEntity(entity.getId(), entity.getDisplayName());
                        results.add(companyEntity);
                        break;
                    case ENTERPRISE:
                        Entity entity1 = Entity.toEntity(GsonHelper.fromJson(sceneDTO.getEntityContent(), EnterpriseDTO.class));
                        ActivityCompanyEntity companyEntity1 = new ActivityCompanyEntity(entity1.getId(), entity1.getDisplayName());
                        results.add(companyEntity1);
                        break;
                }
            }
        }
        results.addAll(getCustomCompanyList(context));
        return results;
    }

    /**
     * Returns the current context's id and display name only when its entity type is organization
     * or enterprise and the name is non-empty; in every other case it returns null, so callers
     * must check for null.
     */
    public static ActivityCompanyEntity getDefaultCompany() {
        ActivityCompanyEntity entity;
        String entityType = SceneHelper.getEntityType();
        switch (UserCurrentEntityType.fromCode(entityType)) {
            case ORGANIZATION:
            case ENTERPRISE:
                String companyName = EntityHelper.getEntityContextDisplay();
                if (!TextUtils.isEmpty(companyName)) {
                    entity = new ActivityCompanyEntity(EntityHelper.getEntityContextId(), companyName);
                } else {
                    entity = null;
                }
                break;
            default:
                entity = null;
        }
        return entity;
    }

    /**
     * A null entity returns 0 and nothing is saved. For example, if the cache holds "Acme" with id
     * 7, adding an entity named "Acme" returns 7 and writes nothing. Names are compared with
     * String.equals, so the match is case-sensitive.
     */
    public static long addEntity(Context context, ActivityCompanyEntity entity) {
        if (entity != null) {
            ArrayList<ActivityCompanyEntity> companyList = getActivityCompanyList(context);
            for (ActivityCompanyEntity companyEntity : companyList) {
                if (companyEntity != null) {
                    // Entries with empty names are skipped, so an entity with an empty name never
                    // matches and always gets stored.
                    if (!TextUtils.isEmpty(companyEntity.getName())) {
                        if (companyEntity.getName().equals(entity.getName())) {
                            return companyEntity.getId();
                        }
                    }
                }
            }
            // The custom list is re-read here instead of reusing companyList, because companyList
            // also holds cache entries that must not be written into preferences.
            ArrayList<ActivityCompanyEntity> customCompanyList = getCustomCompanyList(context);
            customCompanyList.add(entity);
            LocalPreferences.saveString(context, PREF_KEY_ACTIVITY_CUSTOM_COMPANY, GsonHelper.toJson(customCompanyList));
            return entity.getId();
        }
        return 0;
    }

}
