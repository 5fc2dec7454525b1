/*
 * Renders message rows of a kind the holder has no specific layout for, showing a fixed
 * placeholder view. A long press offers only deletion. Tapping the retry control asks for
 * confirmation before resending. Both actions go through the owning Conversation, keyed by the
 * message's conversationMessageId.
 */
package com.taltevo.android.message.conversation.holder;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.message.conversation.Conversation;

import java.util.ArrayList;

public class UnknownMsgHolder extends GeneralMsgHolder{

    public UnknownMsgHolder(Conversation conversation) {
        super(conversation);
    }

    @Override
    protected void renderContent(GeneralMsg generalMsg, ViewGroup parent) {
        // The parent's tag marks that the placeholder is already inflated; without this check,
        // each re-render of the same parent would attach another copy of the layout.
        if (parent.getTag() == null) {
            LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_msg_holder_item_unknown, parent, true);
            parent.setTag(new Object());
        }
    }

    @Override
    protected void onContentClick(GeneralMsg generalMsg, ViewGroup parent) {

    }

    @Override
    protected boolean onContentLongClick(final GeneralMsg generalMsg, ViewGroup parent) {
        ArrayList<OperationItem> operationItems = new ArrayList<>();
        operationItems.add(new OperationItem(getString(R.string.context_menu_delete), 0));

        // The list holds a single delete entry, so the callback deletes without checking which
        // item was picked.
        showOperationDialog(operationItems, new OnOperationSelectedListener() {
            @Override
            public void OnOperationSelected(OperationItem operationItem) {
                getConversation().deleteMessage(generalMsg.conversationMessageId);
            }
        });
        return true;
    }

    @Override
    protected void onRetryClicked(final GeneralMsg generalMsg) {
        // The title is empty and the cancel listener does nothing, so only the confirm button
        // triggers a resend.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("")
                .setMessage(getString(R.string.msg_retry_confirm))
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getConversation().resendMessage(generalMsg.conversationMessageId);
                    }
                })
                .create();
        alertDialog.show();
    }

}
