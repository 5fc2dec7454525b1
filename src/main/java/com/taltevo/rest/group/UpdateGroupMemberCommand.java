/*
 * Identifies a member within a group by two ids and carries a nickname for that member; each
 * setter stores its argument as given.
 */
package com.taltevo.rest.group;

public class UpdateGroupMemberCommand {
    private Long groupId;
    private Long memberId;
    private String memberNickName;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }
}
