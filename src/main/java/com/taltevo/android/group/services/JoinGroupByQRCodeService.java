/*
 * Sends a request to join a group, with an inviter, and opens the group's conversation if the
 * request succeeds. startService packs both ids into an intent. onHandleIntent reads them back,
 * sends the request through executeRequest and blocks on a RequestFuture for up to 30 seconds. The
 * conversation opens only after get returns.
 */
package com.taltevo.android.group.services;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.rest.group.RequestToJoinGroupByQRCodeRequest;
import com.taltevo.android.services.IntentServiceBase;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

import java.util.concurrent.TimeUnit;

/**
 * Joins the private group a scanned QR code names, on the inviter's behalf, then opens its chat.
 */
public class JoinGroupByQRCodeService extends IntentServiceBase {
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_INVITER_ID = "inviter_id";

    public static void startService(Context context, Long groupId, Long inviterId) {
        Intent intent = new Intent(context, JoinGroupByQRCodeService.class);
        // A boxed Long goes in as a Serializable extra. If groupId is null, the later getLongExtra
        // falls back to 0.
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_INVITER_ID, inviterId);
        context.startService(intent);
    }

    public JoinGroupByQRCodeService() {
        super(JoinGroupByQRCodeService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long groupId = intent.getLongExtra(KEY_GROUP_ID, 0);
        RequestToJoinGroupCommand cmd = new RequestToJoinGroupCommand();
        cmd.setGroupId(groupId);
        // The inviter is read as a Serializable and cast, not read with getLongExtra, so a null
        // inviter stays null instead of becoming 0.
        cmd.setInviterId((Long) intent.getSerializableExtra(KEY_INVITER_ID));
        RequestFuture<RestResponseBase> future = RequestFuture.newFuture();
        executeRequest(new GsonRequest<>(new RequestToJoinGroupByQRCodeRequest(this, cmd), future, future));
        try {
            // A timeout throws here, and so does any other failure get reports, which skips
            // opening the conversation.
            future.get(30, TimeUnit.SECONDS);
            // FLAG_ACTIVITY_NEW_TASK is needed because a Service context starts the activity
            // outside any existing task.
            ConversationActivity.actionConversation(this, 2, groupId, Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            // Failures are only logged, and nothing is shown to the user.
            e.printStackTrace();
        }
    }
}
