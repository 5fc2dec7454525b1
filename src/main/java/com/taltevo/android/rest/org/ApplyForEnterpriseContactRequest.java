/*
 * Sends an enterprise contact application, built from a create-organization-member command, to
 * /org/applyForEnterpriseContact and merges the returned organization into the local entity cache.
 * When the response carries an organization, onBackgroundResult caches it as new. If an entry with
 * that id already exists, it keeps the cached JSON and copies only the new member status into it.
 * It then starts the DataSync service with code 3.
 */
package com.taltevo.android.rest.org;

import android.content.Context;

import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.services.DataSync;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.organization.ApplyForEnterpriseContactRestResponse;
import com.taltevo.rest.organization.CreateOrganizationMemberCommand;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.user.UserCurrentEntityType;

public class ApplyForEnterpriseContactRequest extends RestRequestBase {

    public ApplyForEnterpriseContactRequest(Context context, CreateOrganizationMemberCommand cmd) {
        super(context, cmd);
        setApi("/org/applyForEnterpriseContact");
        setResponseClazz(ApplyForEnterpriseContactRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        ApplyForEnterpriseContactRestResponse response = (ApplyForEnterpriseContactRestResponse)getRestResponse();
        OrganizationDTO organizationDTO = response.getResponse();
        // No organization in the response means nothing is cached and no sync is started.
        if (null == organizationDTO) {
            return;
        }
        Entity oldEntity = EntityCache.get(getContext(), UserCurrentEntityType.ORGANIZATION.getCode(), organizationDTO.getId());

        if (null == oldEntity) {
            oldEntity = Entity.toEntity(organizationDTO);
            EntityCache.update(getContext(), oldEntity);
        }else {
            // An existing entry keeps every cached field except member status, which is taken from
            // the server response.
            OrganizationDTO dto = GsonHelper.fromJson(oldEntity.getEntityJson(), OrganizationDTO.class);
            dto.setMemberStatus(organizationDTO.getMemberStatus());
            oldEntity = Entity.toEntity(dto);
            EntityCache.update(getContext(), oldEntity);
        }

        // This runs after the cache write in both branches.
        DataSync.startService(getContext(), 3);
    }
}
