/*
 * Fetches the whole organization tree and rewrites the organization cache from it on a background
 * task. onBackgroundResult reads the parsed tree from the response and converts it with
 * toOrganizationDTO. That method walks the tree depth first and builds one OrganizationDTO per
 * node, with its converted children attached. The cache is updated only when the root yields a
 * DTO.
 */
package com.taltevo.android.rest.contact;

import android.content.Context;

import com.taltevo.android.cache.OrganizationCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.organization.ListAllTreeOrganizationsCommand;
import com.taltevo.rest.organization.ListAllTreeOrganizationsRestResponse;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.organization.OrganizationTreeDTO;

import java.util.ArrayList;
import java.util.List;

public class ListAllTreeOrganizationsRequest extends RestRequestBase{

    private static final String TAG = ListAllTreeOrganizationsRequest.class.getSimpleName();

    public ListAllTreeOrganizationsRequest(Context context, ListAllTreeOrganizationsCommand command) {
        super(context, command);

        setApi("/org/listAllTreeOrganizations");
        setResponseClazz(ListAllTreeOrganizationsRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        //接口数据到了后台线程中
        //更新缓存：OrganizationCache update from ListAllTreeOrganizationsRequest at backend thread.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object arg, Object... para) {

                OrganizationTreeDTO dto = ((ListAllTreeOrganizationsRestResponse)getRestResponse()).getResponse();

                // Passing null as the parent leaves the root's parent name unset.
                OrganizationDTO organizationDTO = toOrganizationDTO(dto, null);

                // A root whose name matches the literal skipped in toOrganizationDTO converts to
                // null, so the cache is left untouched.
                if (organizationDTO != null) {
                    OrganizationCache.update(getContext(), organizationDTO);
                }

                return null;
            }
        });
    }
    
    /**
     * Each node copies its id, name, parent id, path, directly-owned enterprise id and group type,
     * and takes its parent name from the parent tree node. It also gets a child list that is never
     * null and is empty when the node has no subtrees. A node whose name equals the literal below
     * returns null, and its whole subtree is dropped with it, so such children are left out of the
     * parent's list. Example: root A with children B and C gives A with childrens [B, C], each
     * with parent name A.
     */
    private OrganizationDTO toOrganizationDTO(OrganizationTreeDTO dto, OrganizationTreeDTO parentDto){
        OrganizationDTO organizationDTO = null;

        if (!"全部".equals(dto.getOrganizationName())) {

            organizationDTO = new OrganizationDTO();
            organizationDTO.setId(dto.getOrganizationId());
            organizationDTO.setName(dto.getOrganizationName());
            organizationDTO.setParentId(dto.getParentId());
            organizationDTO.setPath(dto.getPath());
            organizationDTO.setDirectlyEnterpriseId(dto.getDirectlyEnterpriseId());
            organizationDTO.setGroupType(dto.getGroupType());

            if (parentDto != null) {
                organizationDTO.setParentName(parentDto.getOrganizationName());
            }

            ArrayList<OrganizationDTO> organizationDTOs = new ArrayList<>();
            List<OrganizationTreeDTO> trees = dto.getTrees();

            if (trees != null) {
                for (OrganizationTreeDTO subDTO: trees) {
                    OrganizationDTO sub = toOrganizationDTO(subDTO, dto);
                    if (sub != null) {
                        organizationDTOs.add(sub);
                    }
                }
            }
            organizationDTO.setChildrens(organizationDTOs);

        }

        return organizationDTO;
    }

}
