/*
 * Fetches display details for one conversation session (user and group names, avatars, mute flags,
 * message types, organization contact records) over REST and stores each as a tag key/value pair
 * in the shared AssistInfoProvider under this session's identifier. Each public refresh method
 * builds a command and sends it with a request id naming its kind and the shared requestTag.
 * onRestComplete switches on that id to pick the matching save method. Every save method ORs
 * together the provider's saveInfo results and notifies the listener only when some save reported
 * a change and destroy has not run. After destroy, pending requests are cancelled and
 * notifications stop.
 */
package com.taltevo.android.message.conversation;

import android.content.Context;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.message.conversation.data.AssistInfo;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.RestConfigs;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.common.EntityType;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.GetGroupMemberSnapshotCommand;
import com.taltevo.rest.group.GetGroupMemberSnapshotRestResponse;
import com.taltevo.rest.group.GetRestResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupDiscriminator;
import com.taltevo.rest.group.GroupNameEmptyFlag;
import com.taltevo.rest.ui.user.GetContactInfoByUserIdCommand;
import com.taltevo.rest.ui.user.SceneContactV2DTO;
import com.taltevo.rest.ui.user.UserGetContactInfoByUserIdRestResponse;
import com.taltevo.rest.user.GetMessageSessionInfoCommand;
import com.taltevo.rest.user.GetMessageSessionInfoRestResponse;
import com.taltevo.rest.user.GetUserSnapshotInfoCommand;
import com.taltevo.rest.user.GetUserSnapshotInfoRestResponse;
import com.taltevo.rest.user.MessageSessionInfoDTO;
import com.taltevo.rest.user.UserInfo;

/**
 * 辅助信息加载器.
 *
 */

public class AssistInfoLoader implements RestCallback {

    private Context context;
    /**
     * Shared store obtained from the application in the constructor; every save method writes
     * through it.
     */
    private AssistInfoProvider assistInfoProvider;
    private OnAssistInfoListener listener;

    public static final int SYSTEM = 2;

    /**
     * Request ids passed to executeCommand and read back in onRestComplete through
     * request.getId(); each is one more than the previous, so USER through ORGANIZATION_USER_INFO
     * run 1 to 5 and must stay distinct from one another.
     */
    private static final int USER = 1;

    private static final int USER_IN_GROUP = USER + 1;

    private static final int GROUP = USER_IN_GROUP + 1;

    private static final int MESSAGE_SESSION = GROUP + 1;

    private static final int ORGANIZATION_USER_INFO = MESSAGE_SESSION + 1;

    /**
     * Copied into every AssistInfo saved here, so stored tags are scoped to this session.
     */
    private String sessionIdentifier;
    /**
     * Set by destroy and checked by notifyChanged and by most refresh methods before sending.
     */
    private boolean isDestroy;

    /**
     * Single tag object attached to every request this loader sends, so destroy can cancel them
     * together with one cancelAll call.
     */
    private Byte[] requestTag = new Byte[1];

    public AssistInfoLoader(Context context, String sessionIdentifier) {
        this.context = context;
        this.sessionIdentifier = sessionIdentifier;
        assistInfoProvider = TaltevoApp.getUserMessageApp().getAssistInfoProvider();
    }

    public void setListener(OnAssistInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Called only from the save methods after a change; skipped once destroyed or when no listener
     * has been set.
     */
    private void notifyChanged() {
        if (!isDestroy && listener != null) {
            listener.onChanged();
        }
    }

    /**
     * Cancels pending requests carrying requestTag and blocks further notifications;
     * refreshMessageSessionInfo does not read the flag, while the other refresh methods do.
     */
    public void destroy() {
        isDestroy = true;
        RestRequestManager.cancelAll(requestTag);
    }

    /**
     * Without a group id this asks for the user's own snapshot (id USER); with one it asks for the
     * member snapshot in that group (id USER_IN_GROUP). Both responses are saved under the same
     * user/name and user/avatar keys.
     */
    public void refreshUserInfo(Long userID, Long groupID) {
        if (!isDestroy && userID != null) {
            if (groupID == null) {
                GetUserSnapshotInfoCommand cmd = new GetUserSnapshotInfoCommand();
                cmd.setUid(userID);
                RestConfigs.executeCommand(context, cmd, this, USER, requestTag);
            } else {
                GetGroupMemberSnapshotCommand cmd = new GetGroupMemberSnapshotCommand();
                cmd.setGroupId(groupID);
                cmd.setMemberId(userID);
                RestConfigs.executeCommand(context, cmd, this, USER_IN_GROUP, requestTag);
            }
        }
    }

    public void refreshGroupInfo(Long groupID) {
        if (!isDestroy && groupID != null) {
            GetGroupCommand cmd = new GetGroupCommand();
            cmd.setGroupId(groupID);
            // Sends the current user's id from local preferences along with the group id.
            cmd.setUserId(LocalPreferences.getUid(TaltevoApp.getContext()));
            RestConfigs.executeCommand(context, cmd, this, GROUP, requestTag);
        }
    }

    /**
     * Needs both ids; the result is stored as one JSON value keyed by the user id. saveGroup calls
     * this for enterprise groups.
     */
    public void refreshGroupUserInfo(Long userId, Long organizationId) {
        //获取企业通讯录信息
        if (!isDestroy && userId != null && organizationId != null) {
            GetContactInfoByUserIdCommand cmd = new GetContactInfoByUserIdCommand();
            cmd.setUserId(userId);
            cmd.setOrganizationId(organizationId);
            RestConfigs.executeCommand(context, cmd, this, ORGANIZATION_USER_INFO, requestTag);
        }

    }

    /**
     * Ignores a null target id; targetType is sent as given and read back from the command in
     * saveMessageSessionInfo to choose between user and group keys.
     */
    public void refreshMessageSessionInfo(Long targetId, String targetType){
        if (targetId == null) return;

        GetMessageSessionInfoCommand cmd = new GetMessageSessionInfoCommand();
        cmd.setTargetId(targetId);
        cmd.setTargetType(targetType);
        RestConfigs.executeCommand(context, cmd, this, MESSAGE_SESSION, requestTag);
    }

    @Override
    public boolean onRestError(RestRequestBase request, int error, String reason) {
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // A null response returns false before any dispatch. Any other response is cast by request
        // id, so each id must stay paired with its command and response type; unknown ids fall
        // through and return true.
        if (response == null)
            return false;
        switch (request.getId()) {
            case USER:
                saveUser(((GetUserSnapshotInfoRestResponse) response));
                break;
            case USER_IN_GROUP:
                saveUserInGroup(((GetGroupMemberSnapshotRestResponse) response));
                break;
            case GROUP:
                saveGroup(((GetRestResponse) response));
                break;
            case MESSAGE_SESSION:
                saveMessageSessionInfo(request, ((GetMessageSessionInfoRestResponse) response));
                break;
            case ORGANIZATION_USER_INFO:
                saveOrganizationUserInfo((GetContactInfoByUserIdCommand) request.getCommand(), (UserGetContactInfoByUserIdRestResponse) response);
                break;
        }
        return true;
    }

    /**
     * Stores the member's nickname and avatar under the plain user keys; for example, member 42
     * yields user/name/42 and user/avatar/42. The same AssistInfo is reused with its key and value
     * replaced between saves, and the non-short-circuit |= lets both saves run even when the first
     * reports a change.
     */
    private void saveUserInGroup(GetGroupMemberSnapshotRestResponse response){
        if (response.getResponse() == null) return;

        boolean result = false;
        Long userId = response.getResponse().getMemberId();
        AssistInfo assistInfo = new AssistInfo();
        assistInfo.sessionIdentifier = sessionIdentifier;
        assistInfo.tagKey = "user/name/" + userId;
        assistInfo.tagValue = response.getResponse().getMemberNickName();
        result |= assistInfoProvider.saveInfo(assistInfo);

        assistInfo.tagKey = "user/avatar/" + userId;
        assistInfo.tagValue = response.getResponse().getMemberAvatarUrl();
        result |= assistInfoProvider.saveInfo(assistInfo);

        //数据有变动且未销毁数据变更之后通知监听者
        if (result) {
            notifyChanged();
        }
    }

    /**
     * Writes the whole group into the group cache before the tag saves. A null isNameEmptyBefore
     * is stored as the NO_EMPTY code, so the nameempty key always gets a string value.
     */
    private void saveGroup(GetRestResponse response) {
        GroupDTO group = response.getResponse();
        if(group == null || group.getId() == null){
            return;
        }
        GroupCacheSupport.update(TaltevoApp.getContext(), group);
        boolean result = false;
        AssistInfo assistInfo = new AssistInfo();
        assistInfo.sessionIdentifier = sessionIdentifier;
        assistInfo.tagKey = "group/name/" + group.getId();
        assistInfo.tagValue = group.getName();
        result |= assistInfoProvider.saveInfo(assistInfo);

        assistInfo.tagKey = "group/alias/" + group.getId();
        assistInfo.tagValue = group.getAlias();
        result |= assistInfoProvider.saveInfo(assistInfo);

        assistInfo.tagKey = "group/nameempty/" + group.getId();
        assistInfo.tagValue = String.valueOf(group.getIsNameEmptyBefore() == null?GroupNameEmptyFlag.NO_EMPTY.getCode():group.getIsNameEmptyBefore());
        result |= assistInfoProvider.saveInfo(assistInfo);

        assistInfo.tagKey = "group/avatar/" + group.getId();
        assistInfo.tagValue = group.getAvatarUrl();
        result |= assistInfoProvider.saveInfo(assistInfo);

        //数据有变动且未销毁数据变更之后通知监听者
        if (result) {
            notifyChanged();
        }

        //企业群组获取当前用户的通讯录信息
        if(group.getOrgId() != null && group.getDiscriminator() != null && group.getDiscriminator().equals(GroupDiscriminator.ENTERPRISE.getCode())){
            refreshGroupUserInfo(LocalPreferences.getUid(TaltevoApp.getContext()), group.getOrgId());
        }
    }

    private void saveUser(GetUserSnapshotInfoRestResponse response) {
        UserInfo user = response.getResponse();
        if (user == null) return;

        boolean result = false;
        AssistInfo assistInfo = new AssistInfo();
        assistInfo.sessionIdentifier = sessionIdentifier;
        assistInfo.tagKey = "user/name/" + user.getId();
        assistInfo.tagValue = user.getNickName();
        result |= assistInfoProvider.saveInfo(assistInfo);

        assistInfo.tagKey = "user/avatar/" + user.getId();
        assistInfo.tagValue = user.getAvatarUrl();
        result |= assistInfoProvider.saveInfo(assistInfo);

        //数据有变动且未销毁数据变更之后通知监听者
        if (result) {
            notifyChanged();
        }
    }

    private void saveMessageSessionInfo(RestRequestBase request, GetMessageSessionInfoRestResponse response){
        // Target id and type come from the originating command rather than the response, so keys
        // match what was asked for.
        GetMessageSessionInfoCommand cmd = (GetMessageSessionInfoCommand)request.getCommand();
        MessageSessionInfoDTO messageSessionInfoDTO = response.getResponse();
        if(messageSessionInfoDTO == null) return;

        boolean result = false;
        AssistInfo assistInfo = new AssistInfo();
        assistInfo.sessionIdentifier = sessionIdentifier;

        String targetType = cmd.getTargetType();
        // A blank type returns here before any save, so nothing is stored or notified; a type
        // other than USER or GROUP also saves nothing.
        if(Utils.isNullString(targetType)) return;

        // User targets get four keys (name, avatar, mute and message type); for example, target 7
        // writes user/name/7 through user/message/type/7.
        if(targetType.equals(EntityType.USER.getCode())){
            assistInfo.tagKey = "user/name/" + cmd.getTargetId();
            assistInfo.tagValue = messageSessionInfoDTO.getName();
            result |= assistInfoProvider.saveInfo(assistInfo);

            assistInfo.tagKey = "user/avatar/" + cmd.getTargetId();
            assistInfo.tagValue = messageSessionInfoDTO.getAvatar();
            result |= assistInfoProvider.saveInfo(assistInfo);

            assistInfo.tagKey = "user/message/mute/" + cmd.getTargetId();
            assistInfo.tagValue = messageSessionInfoDTO.getMuteFlag().toString();
            result |= assistInfoProvider.saveInfo(assistInfo);

            assistInfo.tagKey = "user/message/type/" + cmd.getTargetId();
            assistInfo.tagValue = messageSessionInfoDTO.getMessageType();
            result |= assistInfoProvider.saveInfo(assistInfo);
        }else if(targetType.equals(EntityType.GROUP.getCode())){
            assistInfo.tagKey = "group/name/" + cmd.getTargetId();
            assistInfo.tagValue = messageSessionInfoDTO.getName();
            result |= assistInfoProvider.saveInfo(assistInfo);

            assistInfo.tagKey = "group/alias/" + cmd.getTargetId();
            assistInfo.tagValue = messageSessionInfoDTO.getAlias();
            result |= assistInfoProvider.saveInfo(assistInfo);

            assistInfo.tagKey = "group/nameempty/" + cmd.getTargetId();
            assistInfo.tagValue = String.valueOf(messageSessionInfoDTO.getIsNameEmptyBefore() == null?GroupNameEmptyFlag.NO_EMPTY.getCode():messageSessionInfoDTO.getIsNameEmptyBefore());
            result |= assistInfoProvider.saveInfo(assistInfo);

            assistInfo.tagKey = "group/avatar/" + cmd.getTargetId();
            assistInfo.tagValue = messageSessionInfoDTO.getAvatar();
            result |= assistInfoProvider.saveInfo(assistInfo);

            assistInfo.tagKey = "group/message/mute/" + cmd.getTargetId();
            assistInfo.tagValue = messageSessionInfoDTO.getMuteFlag().toString();
            result |= assistInfoProvider.saveInfo(assistInfo);

            assistInfo.tagKey = "group/message/type/" + cmd.getTargetId();
            assistInfo.tagValue = messageSessionInfoDTO.getMessageType();
            result |= assistInfoProvider.saveInfo(assistInfo);
        }

        //数据有变动且未销毁数据变更之后通知监听者
        if (result) {
            notifyChanged();
        }

    }

    /**
     * The whole contact DTO is serialized to a JSON string with GsonHelper and stored under
     * group/organization/userinfo/ followed by the user id taken from the command.
     */
    private void saveOrganizationUserInfo(GetContactInfoByUserIdCommand cmd, UserGetContactInfoByUserIdRestResponse response){
        if(response.getResponse() == null) return;
        boolean result = false;
        SceneContactV2DTO contact = response.getResponse();

        AssistInfo assistInfo = new AssistInfo();
        assistInfo.sessionIdentifier = sessionIdentifier;
        assistInfo.tagKey = "group/organization/userinfo/" + cmd.getUserId();
        assistInfo.tagValue = GsonHelper.toJson(contact);
        result |= assistInfoProvider.saveInfo(assistInfo);

        //数据有变动且未销毁数据变更之后通知监听者
        if (result) {
            notifyChanged();
        }
    }

    /**
     * Carries no data about what changed, and one call may follow several saved keys.
     */
    public interface OnAssistInfoListener {
        void onChanged();
    }

}
