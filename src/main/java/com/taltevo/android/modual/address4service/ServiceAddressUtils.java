/*
 * Builds service-address list items from the cached scene list and reads default contact details
 * from the cached user. Each scene builder walks SceneCache.getAll and decodes each scene's JSON
 * content according to its entity type code. Any usable address is wrapped in a ServiceInfoItem
 * carrying the given nick name and phone, a numeric kind and the owning entity id. Null scenes,
 * scenes of other types and scenes without an address are skipped. getDefaultName and
 * getDefaultPhone return null when no user is cached.
 */
package com.taltevo.android.modual.address4service;

import android.content.Context;

import com.taltevo.android.cache.SceneCache;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.modual.address.model.OrganizationEntity;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.user.UserCurrentEntityType;
import com.taltevo.rest.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ServiceAddressUtils {

    /**
     * Collects organization and enterprise scenes, in cache order, as items tagged 2.
     */
    public static List<IServiceAddressItem> getSceneCompanyAddress(Context context, String nickName,
            String phone) {
        List<IServiceAddressItem> data = new ArrayList<IServiceAddressItem>();

        List<SceneDTO> sceneDTOs = SceneCache.getAll(context);
        for (SceneDTO dto : sceneDTOs) {

            if (dto == null)
                continue;

            String type = dto.getEntityType();
            UserCurrentEntityType entityType = UserCurrentEntityType.fromCode(type);
            // Both variables keep their defaults unless a branch finds an address, and only a
            // non-empty address produces an item.
            String address = null;
            long organizationId = 0;

            switch (entityType) {
                case ORGANIZATION:
                    OrganizationDTO organizationDTO = GsonHelper.fromJson(dto.getEntityContent(), OrganizationDTO.class);
                    // Organization addresses are prefixed with whichever of the province, city and
                    // area names are present, with no separators; e.g. "Guangdong", no city,
                    // "Nanshan" and "1 Park Road" give "GuangdongNanshan1 Park Road".
                    if (organizationDTO != null && !Utils.isNullString(organizationDTO.getAddress())) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(Utils.isNullString(organizationDTO.getProvinceName()) ? "" : organizationDTO.getProvinceName());
                        sb.append(Utils.isNullString(organizationDTO.getCityName()) ? "" : organizationDTO.getCityName());
                        sb.append(Utils.isNullString(organizationDTO.getAreaName()) ? "" : organizationDTO.getAreaName());
                        sb.append(organizationDTO.getAddress());
                        address = sb.toString();

                        organizationId = organizationDTO.getId();
                    }
                    break;
                case ENTERPRISE:
                    EnterpriseDTO enterpriseDTO = GsonHelper.fromJson(dto.getEntityContent(), EnterpriseDTO.class);
                    // Enterprises go through Entity and then OrganizationEntity.wrap, which parses
                    // the entity JSON again and joins the enterprise's address list with newlines,
                    // so one item may hold several lines.
                    Entity entity = Entity.toEntity(enterpriseDTO);
                    if (entity != null) {
                        OrganizationEntity organizationEntity = OrganizationEntity.wrap(entity.getId(),
                                entity.getEntityType(), entity.getEntityJson());
                        if (organizationEntity != null
                                && !Utils.isNullString(organizationEntity.getAddress())) {
                            organizationId = organizationEntity.getEntityId();
                            address = organizationEntity.getAddress();
                        }
                    }
                    break;
            }

            if (!Utils.isNullString(address)) {
                ServiceInfoItem serviceInfoItem = new ServiceInfoItem(nickName, phone, address,
                        2, organizationId);
                data.add(serviceInfoItem);
            }
        }

        return data;
    }

    /**
     * Collects family scenes as items tagged 3, using the family's display name as the address
     * text and the family entity id.
     */
    public static List<IServiceAddressItem> getSceneFamilyAddress(Context context, String nickName,
            String phone) {
        List<IServiceAddressItem> data = new ArrayList<IServiceAddressItem>();

        List<SceneDTO> sceneDTOs = SceneCache.getAll(context);
        for (SceneDTO dto : sceneDTOs) {

            if (dto == null)
                continue;

            String type = dto.getEntityType();
            UserCurrentEntityType entityType = UserCurrentEntityType.fromCode(type);
            Entity entity = null;
            // Only FAMILY is decoded; every other type leaves entity null and the scene is
            // skipped.
            switch (entityType) {
                case FAMILY:
                    entity = Entity.toEntity(GsonHelper.fromJson(dto.getEntityContent(), FamilyDTO.class));
                    break;
            }
            if (entity != null && !Utils.isNullString(entity.getDisplayName())) {
                ServiceInfoItem serviceInfoItem = new ServiceInfoItem(nickName, phone, entity.getDisplayName(),
                        3, entity.getId());
                data.add(serviceInfoItem);
            }
        }

        return data;
    }

    public static String getDefaultName(Context context) {
        UserInfo userInfo = UserCacheSupport.get(context);
        return userInfo != null ? userInfo.getNickName() : null;
    }

    /**
     * Returns the first cached phone, or null when no user is cached or the phone list is null or
     * empty.
     */
    public static String getDefaultPhone(Context context) {
        UserInfo userInfo = UserCacheSupport.get(context);
        return userInfo != null && userInfo.getPhones() != null && userInfo.getPhones().size() > 0 ? userInfo.getPhones().get(0) : null;
    }
}
