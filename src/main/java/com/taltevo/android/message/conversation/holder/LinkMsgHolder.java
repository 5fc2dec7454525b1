/*
 * Renders a rich-link chat message as a title, text and cover image decoded from the JSON message
 * body into a RichLinkDTO. renderContent inflates the views once per parent and rebinds them on
 * each call. onContentClick decodes the body again and redirects to its action URL. A long click
 * opens a menu with delete, plus resend for messages in state 2, and the retry button asks for
 * confirmation before resending.
 */
package com.taltevo.android.message.conversation.holder;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.message.conversation.Conversation;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.link.RichLinkDTO;

import java.util.ArrayList;

public class LinkMsgHolder extends GeneralMsgHolder {

    public LinkMsgHolder(Conversation conversation) {
        super(conversation);
    }

    @Override
    protected void renderContent(final GeneralMsg generalMsg, ViewGroup parent) {

        // The ViewHolder cached in the parent's tag limits inflation to the first render into that
        // parent. The left or right layout is chosen at that time from generalMsg.myself.
        ViewHolder viewHolder = (ViewHolder)parent.getTag();
        if(viewHolder == null) {
            viewHolder = new ViewHolder();
            View rootView;
            if(generalMsg.myself) {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.conversation_msg_holder_item_link_right, parent, false);
            } else {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.conversation_msg_holder_item_link_left, parent, false);
            }
            parent.addView(rootView);
            viewHolder.tvTitle = (TextView)rootView.findViewById(R.id.tv_link_title);
            viewHolder.tvContent = (TextView)rootView.findViewById(R.id.tv_link_content);
            viewHolder.imgCover = (NetworkImageView) rootView.findViewById(R.id.img_cover);
            parent.setTag(viewHolder);
        }

        viewHolder.tvTitle.setTag(generalMsg);

        // The body is decoded from JSON on every render; a null result clears both text views.
        RichLinkDTO richLinkDTO = GsonHelper.fromJson(generalMsg.messageDTO.getBody(), RichLinkDTO.class);
        if(null != richLinkDTO) {
            // A null title or content clears that view's text.
            if(null != richLinkDTO.getTitle()) {
                viewHolder.tvTitle.setText(richLinkDTO.getTitle());
            } else {
                viewHolder.tvTitle.setText("");
            }
            if(null != richLinkDTO.getContent()){
                viewHolder.tvContent.setText(richLinkDTO.getContent());
            } else {
                viewHolder.tvContent.setText("");
            }
            // Passes RequestManager.applyPortrait the cover URL with ic_link_default as its
            // default drawable.
            RequestManager.applyPortrait(viewHolder.imgCover, R.drawable.ic_link_default, richLinkDTO.getCoverUrl());
        } else {
            viewHolder.tvTitle.setText("");
            viewHolder.tvContent.setText("");
        }
        viewHolder.tvTitle.requestLayout();
    }

    @Override
    protected void onContentClick(GeneralMsg generalMsg, ViewGroup parent) {
        // Decodes the body again instead of reading the views, so the redirect uses the message
        // passed in; nothing happens when decoding yields null.
        RichLinkDTO body = GsonHelper.fromJson(generalMsg.messageDTO.getBody(), RichLinkDTO.class);
        if(body != null) {
            UrlHandler.redirect(getContext(), body.getActionUrl());
        }
    }

    @Override
    protected boolean onContentLongClick(final GeneralMsg generalMsg, ViewGroup parent) {
        ArrayList<OperationItem> operationItems = new ArrayList<>();
        // There is no copy entry here. Ids 0 and 2 keep the same meaning as in TextMsgHolder's
        // menu.
        if(generalMsg.state == 2){
            //resend message
            operationItems.add(new OperationItem(getString(R.string.context_menu_resend), 0));
        }

        //delete
        operationItems.add(new OperationItem(getString(R.string.context_menu_delete), 2));

        showOperationDialog(operationItems, new OnOperationSelectedListener() {
            @Override
            public void OnOperationSelected(OperationItem operationItem) {
                switch (operationItem.operationId){
                    // The state is rechecked at selection time, so a resend happens only if the
                    // message is still in state 2.
                    case 0:
                        //resend message
                        if(generalMsg.state == 2){
                            getConversation().resendMessage(generalMsg.conversationMessageId);
                        }
                        break;
                    case 2:
                        //delete
                        getConversation().deleteMessage(generalMsg.conversationMessageId);
                        break;
                }
            }
        });
        return true;
    }

    @Override
    protected void onRetryClicked(final GeneralMsg generalMsg) {

        // Confirm resends by conversationMessageId; the cancel listener is empty, so cancelling
        // only closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setTitle("")
                .setMessage(R.string.msg_retry_confirm)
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

                }).create();

        alertDialog.show();
    }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        NetworkImageView imgCover;
    }
}
