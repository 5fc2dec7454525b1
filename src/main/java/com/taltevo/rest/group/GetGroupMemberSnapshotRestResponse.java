/*
 * Places a GroupMemberSnapshotDTO, holding a member's id, nickname and avatar URL, as the typed
 * payload of a RestResponseBase reply.
 */
package com.taltevo.rest.group;

import com.taltevo.rest.RestResponseBase;

public class GetGroupMemberSnapshotRestResponse extends RestResponseBase {
    private GroupMemberSnapshotDTO response;

    public GroupMemberSnapshotDTO getResponse() {
        return response;
    }

    public void setResponse(GroupMemberSnapshotDTO response) {
        this.response = response;
    }
}
