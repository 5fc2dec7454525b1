/*
 * Sends group requests for a screen (joining a group and inviting a user to be its admin), each
 * passed to RequestHandler.call with this handler as the callback. Each request carries an id
 * constant so the shared callbacks can tell calls apart. Completions and errors are forwarded to
 * onComplete and onError, and request state drives progressShow and progressHide. The class is
 * abstract, so a concrete handler decides what happens with each result.
 */
package com.taltevo.android.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.taltevo.android.R;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.rest.group.InviteToBeAdminRequest;
import com.taltevo.android.rest.group.RequestToJoinRequest;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.InviteToBeAdminCommand;
import com.taltevo.rest.group.RequestToJoinGroupCommand;
import com.taltevo.rest.user.UserInfo;

public abstract class GroupHandler extends RequestHandler implements RestCallback {

    /**
     * Ids set on each request so the result handlers can tell which call finished.
     */
    public static final int REST_SUBSCRIBE = 1;
    public static final int REST_UNSUBSCRIBE = 2;
    public static final int REST_INVITE_TO_BE_ADMIN = 3;

    /**
     * Kept as an Activity for building the dialog, resolving strings and constructing requests.
     */
    private Activity context;

    public GroupHandler(Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * Sends the join request for the group's id straight away, with no confirmation; groupDTO must
     * not be null here.
     */
    public void subscribe(GroupDTO groupDTO) {
        RequestToJoinGroupCommand cmd = new RequestToJoinGroupCommand();
        cmd.setGroupId(groupDTO.getId());
        RequestToJoinRequest request = new RequestToJoinRequest(context, cmd);
        request.setId(REST_SUBSCRIBE);
        request.setRestCallback(this);
        call(request.call());
    }

    public void invite(final GroupDTO groupDTO, final long targetUserId) {
        // The current user is read when the dialog is built, not when it is confirmed.
        final UserInfo mCurrentUserInfo = UserCacheSupport.get(context);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_hint)
                .setMessage(R.string.dialog_invite_group_manager)
                .setNegativeButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; no request is sent.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).setPositiveButton(R.string.button_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InviteToBeAdminCommand cmd = new InviteToBeAdminCommand();
                                // A null group sends id 0 and puts the default group name in the
                                // text.
                                cmd.setGroupId(groupDTO == null ? 0 : groupDTO.getId());
                                cmd.setUserId(targetUserId);
                                String groupName = groupDTO == null ? context.getString(R.string.ng_name_default) : groupDTO.getName();

                                // With a known account name the text names both the inviter and
                                // the group; otherwise it names only the group.
                                if (mCurrentUserInfo != null && !Utils.isNullString(mCurrentUserInfo.getAccountName())) {
                                    cmd.setInvitationText(context.getString(R.string.ng_manager_invite_content, mCurrentUserInfo.getAccountName(), groupName));
                                } else {
                                    cmd.setInvitationText(context.getString(R.string.ng_manager_invited_content, groupName));
                                }

                                InviteToBeAdminRequest request = new InviteToBeAdminRequest(context, cmd);
                                request.setId(REST_INVITE_TO_BE_ADMIN);
                                request.setRestCallback(GroupHandler.this);
                                // Qualified with GroupHandler.this because a plain this inside the
                                // listener would be the click listener.
                                GroupHandler.this.call(request.call());
                            }
                        }).create();
        dialog.show();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Every completion is forwarded and reported as handled by returning true.
        onComplete(request, response);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // The subclass's onError decides whether the error counts as handled.
        return onError(request, errCode, errDesc);
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

        // Only RUNNING, QUIT and DONE act; other states leave the progress as it is.
        switch (state) {

            case RUNNING:
                progressShow();
                break;
            case QUIT:
            case DONE:
                progressHide();
                break;
        }
    }
}
