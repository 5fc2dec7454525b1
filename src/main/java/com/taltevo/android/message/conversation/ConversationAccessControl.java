/*
 * Decides which of four access levels a conversation's session gets and, where one is found, the
 * target entity id and type. check is the only entry point. It starts from UNSUPPORT and upgrades
 * that from the participants of a single-user session, or, for a group session, from the scene's
 * default group or the group's cached record. The resulting Access tells whether text input and a
 * details view are allowed, and which icon the details entry uses.
 */
package com.taltevo.android.message.conversation;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.message.client.MessageSessionType;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupDiscriminator;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.GroupPrivacy;
import com.taltevo.rest.messaging.MessageChannel;
import com.taltevo.rest.user.UserCurrentEntityType;

public class ConversationAccessControl {
    private static final String TAG = ConversationAccessControl.class.getSimpleName();

    // 权限
    public enum Access {
        /**
         * Each constant gives its code, whether text input is allowed, whether a details view
         * exists, and the drawable for the details entry, 0 where there is none.
         */
        SYSTEM_MESSAGE(0, false, false, 0),         // 不支持发文本信息, 没有详情
        U2U_MESSAGE(1, true, true, R.drawable.ic_single_member_grey),     // 可以发文本信息, 有详情
        U2G_MESSAGE(2, true, true, R.drawable.ic_group_member_grey),      // 可以发文本信息, 有详情
        UNSUPPORT(3, false, false, 0);          // Block所有输入, 无法显示详情

        private int code;
        private boolean inputAccess;
        private boolean detailAccess;
        private int detailResId;

        private Access(int code, boolean inputAccess, boolean detailsSupport, int detailResId) {
            this.code = code;
            this.inputAccess = inputAccess;
            this.detailAccess = detailsSupport;
            this.detailResId = detailResId;
        }

        /**
         * Linear search over the constants; a code with no match, such as 7, maps to UNSUPPORT
         * rather than null.
         */
        public static Access fromCode(int code) {
            Access[] values = Access.values();
            for(Access val : values) {
                if(code == val.code) {
                    return val;
                }
            }
            return UNSUPPORT;
        }

        public int getCode() {
            return this.code;
        }

        public boolean isInputAccess() {
            return this.inputAccess;
        }

        public boolean isDetailAccess() {
            return this.detailAccess;
        }

        public int getDetailResId() {
            return this.detailResId;
        }
    }

    /**
     * check starts this as UNSUPPORT; targetEntityId keeps its default 0 and targetEntityType
     * stays null unless a branch sets them.
     */
    public Access access;

    public long targetEntityId;
    public String targetEntityType;

    /**
     * config.messageSession must be non-null; a null or other session type leaves UNSUPPORT.
     */
    public static ConversationAccessControl check(Activity activity, ConversationConfig config) {
        MessageSessionType sessionType = config.messageSession.getSessionType();
        ConversationAccessControl result = new ConversationAccessControl();
        result.access = Access.UNSUPPORT;
        if(null != sessionType) {
            ELog.d(TAG, "sessionType = " + sessionType);
            switch (sessionType) {
                case U2U_SESSION:
                    long longUid = LocalPreferences.getUid(activity);
                    // Scans in participant order, and the first non-self id becomes the target; if
                    // only the user's own id appears, access stays UNSUPPORT. Each channel token
                    // must parse as a long.
                    for(MessageChannel messageContextMember : config.messageSession.getParticipants()) {
                        long member = Long.valueOf(messageContextMember.getChannelToken());
                        // Ids below UNSUPPORT's code plus one, that is 3 or lower, end the scan;
                        // for example, a token "2" gives SYSTEM_MESSAGE with no target.
                        if(member < Access.UNSUPPORT.getCode() + 1) {
                            // 很小的id视为系统消息
                            result.access = Access.SYSTEM_MESSAGE;
                            break;
                        }

                        if(member == longUid) {
                            // 跳过自己的id
                            continue;
                        }
                        // 对方的id
                        result.access = Access.U2U_MESSAGE;
                        result.targetEntityId = member;
                        break;
                    }
                    break;
                case GROUP_SESSION:
                    // The group id is the first participant's token.
                    long targetEntityId = Long.valueOf(config.messageSession.getParticipants().get(0).getChannelToken());
                    // A non-zero id equal to the scene's default group grants group messaging
                    // without consulting the cached record; the entity type is set only when the
                    // current entity code maps to a known UserCurrentEntityType.
                    if(0 != targetEntityId && targetEntityId == SceneHelper.getDefaultGroupId()) {
                        result.access = Access.U2G_MESSAGE;
                        result.targetEntityId = targetEntityId;
                        UserCurrentEntityType currentEntityType = UserCurrentEntityType.fromCode(EntityHelper.getEntityType());
                        if (currentEntityType != null) {
                            result.targetEntityType = currentEntityType.getCode();
                        }
                        break;
                    }

                    // With no cached record, access stays UNSUPPORT and no target is set.
                    GroupDTO groupDTO = GroupCacheSupport.getByGroupId(activity, targetEntityId);
                    if(null != groupDTO) {

                        if(null == groupDTO.getDiscriminator()) {
                            ELog.e(TAG, "discriminator null");
                            break;
                        }

                        // From here the target id is kept even when the group type grants no
                        // access.
                        result.targetEntityId = targetEntityId;

                        switch (GroupDiscriminator.fromCode(groupDTO.getDiscriminator())) {
                            case FAMILY:
                                result.access = Access.U2G_MESSAGE;
                                result.targetEntityType = UserCurrentEntityType.FAMILY.getCode();
                                break;

                            case ENTERPRISE:
                                result.access = Access.U2G_MESSAGE;
                                result.targetEntityType = UserCurrentEntityType.ENTERPRISE.getCode();
                                break;

                            case GROUP:
                                // A plain group allows messaging only if it is private and the
                                // member status is ACTIVE; otherwise access stays UNSUPPORT.
                                if(null != groupDTO.getPrivateFlag() && GroupPrivacy.PRIVATE == GroupPrivacy.fromCode(groupDTO.getPrivateFlag())
                                        && null != groupDTO.getMemberStatus() && groupDTO.getMemberStatus() == GroupMemberStatus.ACTIVE.getCode()) {
                                    result.access = Access.U2G_MESSAGE;
                                }
                                break;

                            // Bulletin groups get no input and no details view.
                            case COMMUNITY_BULLETIN:
                                result.access = Access.SYSTEM_MESSAGE;
                                break;

                            default:
                                result.access = Access.UNSUPPORT;
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }

        }


        return result;
    }
}
