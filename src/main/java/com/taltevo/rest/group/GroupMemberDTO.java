/*
 * Describes one group membership: the member and their nickname, role and status in a group, the
 * inviter, the creation time, avatar URLs for member and inviter, and a nested GuildApplyDTO. All
 * fields are boxed or references and may be null.
 */
package com.taltevo.rest.group;

import java.sql.Timestamp;

public class GroupMemberDTO {
    private Long memberId;
    private String memberNickName;
    private Long memberRole;
    private Long groupId;
    /**
     * GroupMemberStatus.fromCode accepts this Byte and returns null when it is null or outside the
     * codes 0 to 4.
     */
    private Byte memberStatus;
    private Long inviterUid;
    private String groupName;
    private String inviterNickName;
    private Timestamp createTime;
    private String inviterAvatarUrl;
    private String memberAvatarUrl;
    /**
     * getGuildApplyDTO returns this same nested instance, not a copy, so changes made through it
     * show up in this member record.
     */
    private GuildApplyDTO guildApplyDTO;

    public Long getMemberId() {
        return memberId;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public Long getMemberRole() {
        return memberRole;
    }

    public Long getGroupId() {
        return groupId;
    }

    public Byte getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(Byte memberStatus) {
        this.memberStatus = memberStatus;
    }

    public Long getInviterUid() {
        return inviterUid;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getInviterNickName() {
        return inviterNickName;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public String getInviterAvatarUrl() {
        return inviterAvatarUrl;
    }

    public String getMemberAvatarUrl() {
        return memberAvatarUrl;
    }

    public GuildApplyDTO getGuildApplyDTO() {
        return guildApplyDTO;
    }
}
