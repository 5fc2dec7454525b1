/*
 * Keeps per-club-type settings in static EnumMaps and answers questions about the user's standing
 * in a single club from its GroupDTO. Each setter stores a value for a ClubType. Each getter falls
 * back to a default when nothing is stored: a built-in title, a count of 0, or false for a flag.
 * setJoinedCount also posts a ClubLaunchpadShowEvent on the default EventBus, and recycle empties
 * all six maps so every getter returns its default again.
 */
package com.taltevo.android.group.utils;

import android.content.Context;

import com.taltevo.android.group.JoinGuildClubRequestActivity;
import com.taltevo.android.group.JoinNormaClubRequestActivity;
import com.taltevo.android.group.event.ClubLaunchpadShowEvent;
import com.taltevo.rest.forum.ForumModuleType;
import com.taltevo.rest.group.ApprovalStatus;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupJoinPolicy;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.TouristPostPolicyFlag;

import org.greenrobot.eventbus.EventBus;

import java.util.EnumMap;
import java.util.Map;

/**
 * What the club screens share per club type (title, joined count, the namespace's club
 * parameters) and the user's standing in a club (member role 4 creator, 5 admin, 7 member).
 */
public class ClubHelper {

    /**
     * Titles stored by setTilt. getTitle uses built-in text for any type that has none here.
     */
    private static final Map<ClubType, String> titles = new EnumMap<>(ClubType.class);
    private static final Map<ClubType, Integer> joinedCounts = new EnumMap<>(ClubType.class);
    private static final Map<ClubType, Boolean> createFlags = new EnumMap<>(ClubType.class);
    private static final Map<ClubType, Boolean> memberPostFlags = new EnumMap<>(ClubType.class);
    private static final Map<ClubType, Boolean> adminBroadcastFlags = new EnumMap<>(ClubType.class);
    private static final Map<ClubType, Boolean> createVerifyFlags = new EnumMap<>(ClubType.class);

    /**
     * Replaces any title stored for the type. A null title is stored as well, and getTitle then
     * treats it like a missing one.
     */
    public static void setTilt(ClubType type, String title) {
        titles.put(type, title);
    }

    public static String getTitle(ClubType type) {
        String title = titles.get(type);
        // For example, with nothing stored, GUILD gets the first built-in text and every other
        // type gets the second.
        return title != null ? title : type == ClubType.GUILD ? "行业协会" : "俱乐部";
    }

    /**
     * The type is ignored, so every type gets the same title.
     */
    public static String getPostListTitle(ClubType type) {
        return "话题";
    }

    /**
     * GUILD gets one unit text, and every other type gets the other.
     */
    public static String getMemberUnit(ClubType type) {
        return type == ClubType.GUILD ? "家" : "人";
    }

    /**
     * The type is ignored, so every type maps to FORUM.
     */
    public static ForumModuleType getClubForumModuleType(ClubType type) {
        return ForumModuleType.FORUM;
    }

    /** Also tells the club tab whether to show the user's clubs or all clubs. */
    public static void setJoinedCount(ClubType type, int count) {
        // The count is stored before the event is posted, so a subscriber that calls
        // getJoinedCount sees the new value. A count of 0 or any negative count posts empty = true
        // (show all clubs). A count of 3 posts empty = false.
        joinedCounts.put(type, count);
        EventBus.getDefault().post(new ClubLaunchpadShowEvent(type, count <= 0));
    }

    public static int getJoinedCount(ClubType type) {
        Integer count = joinedCounts.get(type);
        // A type that was never set reads as 0, the same as a type known to be empty.
        return count == null ? 0 : count;
    }

    public static void setCreateFlag(ClubType type, boolean flag) {
        createFlags.put(type, flag);
    }

    public static boolean getCreateFlag(ClubType type) {
        // Boolean.TRUE.equals turns a missing entry into false without unboxing null. The other
        // three flag getters work the same way.
        return Boolean.TRUE.equals(createFlags.get(type));
    }

    public static void setMemberPostFlag(ClubType type, boolean flag) {
        memberPostFlags.put(type, flag);
    }

    public static boolean getMemberPostFlag(ClubType type) {
        return Boolean.TRUE.equals(memberPostFlags.get(type));
    }

    public static void setAdminBroadcastFlag(ClubType type, boolean flag) {
        adminBroadcastFlags.put(type, flag);
    }

    public static boolean getAdminBroadcastFlag(ClubType type) {
        return Boolean.TRUE.equals(adminBroadcastFlags.get(type));
    }

    public static void setCreateVerifyFlag(ClubType type, boolean flag) {
        createVerifyFlags.put(type, flag);
    }

    public static boolean getCreateVerifyFlag(ClubType type) {
        return Boolean.TRUE.equals(createVerifyFlags.get(type));
    }

    public static boolean isJoined(GroupDTO groupDTO) {
        // A null group or a null status means not joined. Only the ACTIVE code counts.
        return groupDTO != null && groupDTO.getMemberStatus() != null
                && groupDTO.getMemberStatus() == GroupMemberStatus.ACTIVE.getCode();
    }

    public static boolean isCreator(GroupDTO groupDTO) {
        return hasRole(groupDTO, 4);
    }

    public static boolean isAdmin(GroupDTO groupDTO) {
        return hasRole(groupDTO, 5);
    }

    public static boolean isUser(GroupDTO groupDTO) {
        return hasRole(groupDTO, 7);
    }

    private static boolean hasRole(GroupDTO groupDTO, long role) {
        // A null group or a null role gives false. The Long role is unboxed and compared by value,
        // so role 5 passes isAdmin but fails isCreator. This differs from GroupUtils.isAdmin,
        // which accepts both 4 and 5.
        return groupDTO != null && groupDTO.getMemberRole() != null && groupDTO.getMemberRole() == role;
    }

    public static boolean isNeedVerify(GroupDTO groupDTO) {
        // Only the NEED_APPROVE code needs approval. A null policy or any other code gives false.
        return groupDTO != null && groupDTO.getJoinPolicy() != null
                && groupDTO.getJoinPolicy() == GroupJoinPolicy.NEED_APPROVE.getCode();
    }

    /** The club's creation still waits for the operator's approval. */
    public static boolean isWaitForAudit(GroupDTO groupDTO) {
        // Any status that fromCode maps to something other than WAITING_FOR_APPROVING gives false.
        return groupDTO != null && ApprovalStatus.fromCode(groupDTO.getApprovalStatus()) == ApprovalStatus.WAITING_FOR_APPROVING;
    }

    /** Tourists may see and join in the club's posts. */
    public static boolean isPublicTourist(GroupDTO groupDTO) {
        // Only the INTERACT code counts. A null policy or any other code gives false.
        return groupDTO != null && groupDTO.getTouristPostPolicy() != null
                && groupDTO.getTouristPostPolicy() == TouristPostPolicyFlag.INTERACT.getCode();
    }

    public static void actionJoinClubRequestActivity(Context context, ClubType type, Long groupId) {
        // GUILD opens the guild join form. Every other type, including null, opens the normal club
        // form.
        if (type == ClubType.GUILD) {
            JoinGuildClubRequestActivity.actionActivity(context, groupId);
        } else {
            JoinNormaClubRequestActivity.actionActivity(context, groupId);
        }
    }

    /** Forgets everything at log off. */
    public static void recycle() {
        // No ClubLaunchpadShowEvent is posted here, so subscribers keep whatever state they last
        // received.
        titles.clear();
        joinedCounts.clear();
        createFlags.clear();
        memberPostFlags.clear();
        adminBroadcastFlags.clear();
        createVerifyFlags.clear();
    }
}
