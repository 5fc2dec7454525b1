package com.taltevo.android.group.model;

import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.GroupMemberDTO;

/**
 * A row of a club member list: type 0 is a section title (text), 1 a member of a normal club, 2 a
 * member of a guild.
 */
public class MemberItem {
    public int type;
    public String text;
    public GroupMemberDTO groupMemberDTO;

    public static int getMemberType(ClubType clubType) {
        return clubType == ClubType.GUILD ? 2 : 1;
    }
}
