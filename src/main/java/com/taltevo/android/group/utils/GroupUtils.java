package com.taltevo.android.group.utils;

import com.taltevo.rest.group.GroupDTO;

public class GroupUtils {

    /** Creator (role 4) or admin (role 5) of the group. */
    public static boolean isAdmin(GroupDTO groupDTO) {
        Long role = groupDTO == null ? null : groupDTO.getMemberRole();
        return role != null && (role == 4 || role == 5);
    }
}
