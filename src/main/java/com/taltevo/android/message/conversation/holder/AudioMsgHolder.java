/*
 * Shows a voice message inside the shared message row. The first bind inflates a left or right
 * audio bubble into the content area. Every bind shows the clip's duration and asks the shared
 * player to prepare the clip's URL. A tap hands the URL and the bubble's icon to the same player,
 * a long press offers resend or delete, and the resend icon asks for confirmation first. The
 * bubble's views are cached as a tag on the content layout, separate from the row holder kept on
 * the outer view.
 */
package com.taltevo.android.message.conversation.holder;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.message.conversation.Conversation;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.messaging.AudioBody;

import java.util.ArrayList;

public class AudioMsgHolder extends GeneralMsgHolder {

    /**
     * Player fetched from the app once per holder and used for every row this holder renders.
     */
    private PlayVoice playVoice;

    public AudioMsgHolder(Conversation conversation) {
        super(conversation);
        this.playVoice = TaltevoApp.getPlayVoice();
    }

    @Override
    protected void renderContent(GeneralMsg generalMsg, ViewGroup contentLayout) {
        // The tag is null only on the first bind of this content layout; later binds reuse the
        // bubble and the side chosen then.
        ViewHolder viewHolder = (ViewHolder) contentLayout.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            View contentView;
            if (generalMsg.myself) {
                contentView = LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.conversation_msg_holder_item_audio_right, contentLayout, false);
            } else {
                contentView = LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.conversation_msg_holder_item_audio_left, contentLayout, false);
            }
            viewHolder.imageView = (ImageView) contentView.findViewById(R.id.message_item_content);
            viewHolder.duration = (TextView) contentView.findViewById(R.id.message_item_duration);
            contentLayout.addView(contentView);
            contentLayout.setTag(viewHolder);
        }
        AudioBody audioBody = (AudioBody) generalMsg.body;
        // Runs on every bind, so each bound clip's URL reaches the player before any tap.
        playVoice.prepareLoad(audioBody.getUrl());
        String duration = "";
        // When Utils.isNullString reports the duration missing, the label gets an empty string,
        // which also clears text left by a reused row; otherwise a double quote is appended, so a
        // duration of 12 shows as 12".
        if(!Utils.isNullString(audioBody.getDuration()))
        duration = audioBody.getDuration()+"\"";
        viewHolder.duration.setText(duration);
    }

    @Override
    protected void onContentClick(GeneralMsg generalMsg, ViewGroup contentLayout) {
        String audioUrl = ((AudioBody) generalMsg.body).getUrl();
        // The tag is set by renderContent, so a click relies on the row having been bound at least
        // once.
        ViewHolder viewHolder = (ViewHolder) contentLayout.getTag();
        ImageView imageView = viewHolder.imageView;
        // The same image view is passed twice, and the mode argument is 0 for the user's own
        // messages and 1 for others.
        playVoice.play(audioUrl, imageView, imageView, generalMsg.myself?0:1, null);
    }

    @Override
    protected boolean onContentLongClick(final GeneralMsg generalMsg, ViewGroup contentLayout) {
        ArrayList<OperationItem> items = new ArrayList<>();
        // state 2: send failed; operation 0: resend, 2: delete
        if (generalMsg.state == 2) {
            items.add(new OperationItem(getString(R.string.context_menu_resend), 0));
        }
        items.add(new OperationItem(getString(R.string.context_menu_delete), 2));
        showOperationDialog(items, new OnOperationSelectedListener() {
            @Override
            public void OnOperationSelected(OperationItem operationItem) {
                switch (operationItem.operationId) {
                    case 2:
                        getConversation().deleteMessage(generalMsg.conversationMessageId);
                        break;
                    case 0:
                        // The state is read again when the choice arrives, so a message that left
                        // state 2 while the dialog was open is not resent.
                        if (generalMsg.state == 2) {
                            getConversation().resendMessage(generalMsg.conversationMessageId);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    @Override
    protected void onRetryClicked(final GeneralMsg generalMsg) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("")
                .setMessage(getContext().getString(R.string.msg_retry_confirm))
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    // Cancel has no action beyond closing the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resends through the conversation by message id, without the state check
                        // used in the long-press menu.
                        getConversation().resendMessage(generalMsg.conversationMessageId);
                    }
                }).create();
        alertDialog.show();
    }

    private class ViewHolder {
        ImageView imageView;
        TextView duration;
    }

}
