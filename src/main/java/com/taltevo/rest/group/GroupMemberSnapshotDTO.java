/*
 * Holds a member's id, nickname and avatar URL, a smaller view than GroupMemberDTO, exposed
 * through getters.
 */
package com.taltevo.rest.group;

public class GroupMemberSnapshotDTO {
    private Long memberId;
    private String memberNickName;
    private String memberAvatarUrl;

    public Long getMemberId() {
        return memberId;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public String getMemberAvatarUrl() {
        return memberAvatarUrl;
    }
}
