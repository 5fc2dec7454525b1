/*
 * Leaves a group on the server, then removes that group from GroupCacheSupport by id. The removal
 * happens inside onBackgroundResult, after the base class has handled the reply, and on the same
 * thread that calls it rather than on a separate task.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.LeaveGroupCommand;

/**
 * Leaves the group; once left, the group is dropped from the local group cache.
 */
public class LeaveRequest extends RestRequestBase {

    /**
     * The group to drop from the cache; it may be null, since the constructor does not check it.
     */
    private final GroupDTO groupDTO;

    public LeaveRequest(Context context, LeaveGroupCommand cmd, GroupDTO groupDTO) {
        super(context, cmd);
        this.groupDTO = groupDTO;
        setApi("/group/leave");
        setResponseClazz(StringRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        // A null DTO or a null id skips the cache delete.
        if (groupDTO != null && groupDTO.getId() != null) {
            GroupCacheSupport.deleteByGroupId(getContext(), groupDTO.getId());
        }
    }
}
