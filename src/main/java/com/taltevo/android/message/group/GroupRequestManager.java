/*
 * Static helpers that send the group screen's requests: read, update, member update, quit with
 * privilege transfer, leave, dissolve, and get or set the group's notification mute. Each one
 * builds a command and wraps it in its request class. It then tags the request with a fixed id,
 * attaches the caller's RestCallback and runs it through the activity's executeRequest. The ids (1
 * get, 5 update, 8 member update, 2 quit and transfer, 3 leave, 4 dissolve, 7 get notification, 6
 * update notification) are distinct, so one callback can tell the replies apart by request id.
 */
package com.taltevo.android.message.group;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.group.DeleteByIdRequest;
import com.taltevo.android.rest.group.GetRequest;
import com.taltevo.android.rest.group.LeaveRequest;
import com.taltevo.android.rest.group.QuitAndTransferPrivilegeRequest;
import com.taltevo.android.rest.group.UpdateGroupMemberRequest;
import com.taltevo.android.rest.group.UpdateRequest;
import com.taltevo.android.rest.user.GetUserNotificationSettingRequest;
import com.taltevo.android.rest.user.UpdateUserNotificationSettingRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.common.EntityType;
import com.taltevo.rest.group.DeleteGroupByIdCommand;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.LeaveGroupCommand;
import com.taltevo.rest.group.QuitAndTransferPrivilegeCommand;
import com.taltevo.rest.group.UpdateGroupCommand;
import com.taltevo.rest.group.UpdateGroupMemberCommand;
import com.taltevo.rest.user.GetUserNotificationSettingCommand;
import com.taltevo.rest.user.UpdateUserNotificationSettingCommand;
import com.taltevo.rest.user.UserMuteNotificationFlag;

/**
 * 组内request的封装管理
 */
public class GroupRequestManager implements IGroupRequest {

    public static void getGroupInfo(BaseFragmentActivity activity, RestCallback callback,
            Long groupId) {
        GetGroupCommand commond = new GetGroupCommand();
        commond.setGroupId(groupId);
        // The current user's id, read from LocalPreferences through the application context, is
        // sent along with the group id.
        commond.setUserId(LocalPreferences.getUid(TaltevoApp.getContext()));
        GetRequest request = new GetRequest(activity, commond);
        request.setId(1);
        request.setRestCallback(callback);
        GsonRequest gsonRequest = request.call();
        activity.executeRequest(gsonRequest);
    }

    public static void uploadGroupInfo(BaseFragmentActivity activity, RestCallback callback,
            UpdateGroupCommand groupCommand) {
        // The caller fills the whole command, and it is sent as given.
        UpdateRequest request = new UpdateRequest(activity, groupCommand);
        request.setId(5);
        request.setRestCallback(callback);
        GsonRequest gsonRequest = request.call();
        activity.executeRequest(gsonRequest);
    }

    public static void updateGroupMember(BaseFragmentActivity activity, RestCallback callback,
            UpdateGroupMemberCommand groupMemberCommand) {
        // As with uploadGroupInfo, the command comes ready from the caller.
        UpdateGroupMemberRequest updateGroupMemberRequest = new UpdateGroupMemberRequest(activity, groupMemberCommand);
        updateGroupMemberRequest.setId(8);
        updateGroupMemberRequest.setRestCallback(callback);
        GsonRequest gsonRequest = updateGroupMemberRequest.call();
        activity.executeRequest(gsonRequest);
    }

    public static void quitAndTransferPrivilege(BaseFragmentActivity activity, RestCallback callback,
            GroupDTO groupDTO) {
        QuitAndTransferPrivilegeCommand cmd = new QuitAndTransferPrivilegeCommand();
        // A null groupDTO sends group id 0; leaveGroup and dissolveGroup follow the same rule.
        cmd.setGroupId(groupDTO == null ? 0L : groupDTO.getId().longValue());
        QuitAndTransferPrivilegeRequest quitAndTransferPrivilegeRequest =
                new QuitAndTransferPrivilegeRequest(activity, cmd);
        quitAndTransferPrivilegeRequest.setId(2);
        quitAndTransferPrivilegeRequest.setRestCallback(callback);
        GsonRequest gsonRequest = quitAndTransferPrivilegeRequest.call();
        activity.executeRequest(gsonRequest);
    }

    public static void leaveGroup(BaseFragmentActivity activity, RestCallback callback,
            GroupDTO groupDTO) {
        LeaveGroupCommand leaveGroupCommand = new LeaveGroupCommand();
        leaveGroupCommand.setGroupId(groupDTO == null ? 0L : groupDTO.getId().longValue());
        // Unlike the other requests, LeaveRequest receives the DTO itself as well as the command.
        LeaveRequest leaveRequest = new LeaveRequest(activity, leaveGroupCommand, groupDTO);
        leaveRequest.setId(3);
        leaveRequest.setRestCallback(callback);
        GsonRequest gsonRequest = leaveRequest.call();
        activity.executeRequest(gsonRequest);
    }

    public static void dissolveGroup(BaseFragmentActivity activity, RestCallback callback,
            GroupDTO groupDTO) {
        DeleteGroupByIdCommand deleteGroupByIdCommand = new DeleteGroupByIdCommand();
        deleteGroupByIdCommand.setGroupId(groupDTO == null ? 0L : groupDTO.getId().longValue());
        DeleteByIdRequest deleteRequest = new DeleteByIdRequest(activity, deleteGroupByIdCommand);
        deleteRequest.setId(4);
        deleteRequest.setRestCallback(callback);
        GsonRequest gsonRequest = deleteRequest.call();
        activity.executeRequest(gsonRequest);
    }

    public static void getNotificationSetting(BaseFragmentActivity activity, RestCallback callback,
            Long groupId) {
        GetUserNotificationSettingCommand getUserNotificationSettingCommand = new GetUserNotificationSettingCommand();
        getUserNotificationSettingCommand.setTargetId(groupId);
        // The setting's target is the group, given as an entity of type GROUP with the group id.
        getUserNotificationSettingCommand.setTargetType(EntityType.GROUP.getCode());
        GetUserNotificationSettingRequest getUserNotificationSettingRequest = new GetUserNotificationSettingRequest(activity, getUserNotificationSettingCommand);
        getUserNotificationSettingRequest.setRestCallback(callback);
        getUserNotificationSettingRequest.setId(7);
        GsonRequest gsonRequest = getUserNotificationSettingRequest.call();
        // The ignore-history flag is set on the built request when call() returned one; a null
        // result is passed on to executeRequest as it is.
        activity.executeRequest(gsonRequest == null ? null : gsonRequest.setIgnoreHistory(true));
    }

    public static void updateNotificationSetting(BaseFragmentActivity activity,
            RestCallback callback, Long groupId, boolean isNotificationMute) {
        UpdateUserNotificationSettingCommand updateUserNotificationSettingCommand = new UpdateUserNotificationSettingCommand();
        // true maps to the MUTE code and false to NONE; for example, switching mute off sends
        // NONE.
        updateUserNotificationSettingCommand.setMuteFlag(isNotificationMute ? UserMuteNotificationFlag.MUTE.getCode() : UserMuteNotificationFlag.NONE.getCode());
        updateUserNotificationSettingCommand.setTargetId(groupId);
        updateUserNotificationSettingCommand.setTargetType(EntityType.GROUP.getCode());
        UpdateUserNotificationSettingRequest updateUserNotificationSettingRequest = new UpdateUserNotificationSettingRequest(activity, updateUserNotificationSettingCommand);
        updateUserNotificationSettingRequest.setRestCallback(callback);
        // Id 6 differs from the read request's 7, so a callback can tell the save reply from the
        // load reply.
        updateUserNotificationSettingRequest.setId(6);
        GsonRequest gsonRequest = updateUserNotificationSettingRequest.call();
        activity.executeRequest(gsonRequest);
    }
}
