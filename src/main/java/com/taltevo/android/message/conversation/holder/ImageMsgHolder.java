/*
 * Shows an image message inside the shared message row. The first bind inflates a rounded
 * MsgImageView into the content area, sets its corners by side, caps its size and caches it in the
 * content layout's tag. Every bind then resets its layout size and loads the image URL. A tap
 * opens the image viewer with that URL, a long press offers resend or delete, and the resend icon
 * asks for confirmation before resending through the conversation.
 */
package com.taltevo.android.message.conversation.holder;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.message.conversation.Conversation;
import com.taltevo.android.message.conversation.view.MsgImageView;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.messaging.ImageBody;

import java.util.ArrayList;

public class ImageMsgHolder extends GeneralMsgHolder {

    /**
     * One params object shared by every image view this holder binds.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Maximum width and height in pixels, read once from a dimension resource.
     */
    private int maxDisplaySize;

    public ImageMsgHolder(Conversation conversation) {
        super(conversation);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        maxDisplaySize = getContext().getResources().getDimensionPixelSize(R.dimen.conversation_image_show);
    }

    @Override
    protected void renderContent(GeneralMsg generalMsg, ViewGroup contentLayout) {

        ViewHolder viewHolder = (ViewHolder) contentLayout.getTag();
        // Null only on the first bind of this content layout, so corners, background and size
        // limits are set once per bubble.
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            MsgImageView msgImageView = (MsgImageView) LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.conversation_msg_holder_item_image, contentLayout, false);
            // Own messages leave the top right corner square and others the top left, with the
            // other three rounded; a received image, for example, has only its top left corner
            // square.
            if (generalMsg.myself) {
                msgImageView.setLeftTopCornerEnable(true);
                msgImageView.setRightTopCornerEnable(false);
                msgImageView.setLeftBottomCornerEnable(true);
                msgImageView.setRightBottomCornerEnable(true);
            } else {
                msgImageView.setLeftTopCornerEnable(false);
                msgImageView.setRightTopCornerEnable(true);
                msgImageView.setLeftBottomCornerEnable(true);
                msgImageView.setRightBottomCornerEnable(true);
            }
            // Radius 15.0 applies to the enabled corners; the light gray background sits behind
            // the image.
            msgImageView.setCorner(15.0f);
            msgImageView.setBackgroundColor(Color.LTGRAY);
            contentLayout.addView(msgImageView);
            viewHolder.imageView = msgImageView;

            // Width and height limits get the same value.
            viewHolder.imageView.setImageMaxSize(maxDisplaySize, maxDisplaySize);
            viewHolder.imageView.setConfig(new NetworkImageView.Config(1));
            contentLayout.setTag(viewHolder);
        }

        // Because the params object is shared, width and height are put back to wrap content
        // before each bind so every image view gets the same sizing.
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        ImageBody imageBody = (ImageBody) generalMsg.body;
        viewHolder.imageView.setLayoutParams(layoutParams);
        // Loaded on every bind, so a reused bubble switches to this message's image.
        RequestManager.applyPortrait(viewHolder.imageView, imageBody.getUrl());
    }

    @Override
    protected void onContentClick(GeneralMsg generalMsg, ViewGroup contentLayout) {
        // The viewer receives only the image URL.
        ImageViewerActivity.activeActivity(getContext(), ((ImageBody) generalMsg.body).getUrl());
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
                        // State is checked again when the choice arrives, so only a message still
                        // in state 2 is resent.
                        if (generalMsg.state == 2) {
                            getConversation().resendMessage(generalMsg.conversationMessageId);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // True consumes the long press, so no ordinary click follows.
        return true;
    }

    @Override
    protected void onRetryClicked(final GeneralMsg generalMsg) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("")
                .setMessage(R.string.msg_retry_confirm)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    // Cancel has no action beyond closing the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resends by message id with no further state check.
                        getConversation().resendMessage(generalMsg.conversationMessageId);
                    }
                }).create();
        alertDialog.show();
    }

    private class ViewHolder {
        MsgImageView imageView;
    }
}
