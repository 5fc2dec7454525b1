/*
 * Renders one comment row: the avatar, the nickname, either the formatted create time or a failure
 * label depending on send status, and a content area filled by a CommentViewController. bindData
 * stores the position and wrapper that the click and long-click listeners read later, so those
 * listeners act on the last comment bound. The content area is rebuilt only when the controller
 * reports a type change. A recycled holder therefore keeps its content view across comments of the
 * same type.
 */
package com.taltevo.android.comment.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.comment.CommentViewController;
import com.taltevo.android.comment.OnItemClickListener;
import com.taltevo.android.comment.OnItemLongClickListener;
import com.taltevo.android.comment.entity.CommentDTOWrapper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.user.profile.MyProfileEditorActivity;
import com.taltevo.android.user.profile.UserInfoActivity;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private Activity context;
    private View rootView;
    private CircleImageView imgAvatar;
    private TextView tvDisplayName;
    private TextView tvDisplayTime;
    private LinearLayout contentView;
    private TextView tvDisplayFail;
    private CommentViewController controller;

    private int position;
    private CommentDTOWrapper commentDTOWrapper;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * A single listener is shared by the root, avatar and name views and branches on the view id.
     */
    private MildClickListener mildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {

                case R.id.root_view:
                    // Taps on a comment still being sent are ignored; IDLE and FAIL comments reach
                    // the item listener.
                    if (commentDTOWrapper.getSendStatus() == CommentDTOWrapper.SendStatus.PROCESSING) {

                    } else {
                        if (onItemClickListener != null) onItemClickListener.onItemClick(position, commentDTOWrapper);
                    }
                    break;
                case R.id.img_avatar:
                case R.id.tv_display_name:
                    // Navigation happens only if the AUTH access check passes. The current user's
                    // own comment opens the profile editor, and anyone else's opens their info
                    // page.
                    if (AccessController.verify(context, Access.AUTH)) {
                        if (LocalPreferences.getUid(context) == commentDTOWrapper.getCommentDTO().getCreatorUid().longValue()) {
                            MyProfileEditorActivity.actionActivity(context);
                        } else {
                            UserInfoActivity.actionActivity(context, commentDTOWrapper.getCommentDTO().getCreatorUid());
                        }
                    }
                    break;
            }
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // For pending or failed comments, returning false leaves the long press unconsumed,
            // and the item listener is not called.
            if (commentDTOWrapper.getSendStatus() == CommentDTOWrapper.SendStatus.PROCESSING || commentDTOWrapper.getSendStatus() == CommentDTOWrapper.SendStatus.FAIL) {
                return false;
            }
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(position, commentDTOWrapper);
                return true;
            }
            return false;
        }
    };

    public static CommentViewHolder createViewHolder(Activity context, ViewGroup parent, int layoutResId) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View rootView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return new CommentViewHolder(context, rootView);
    }

    public CommentViewHolder(Activity context, View itemView) {
        super(itemView);
        this.context = context;
        controller = new CommentViewController(context);
        rootView = itemView.findViewById(R.id.root_view);
        contentView = (LinearLayout)itemView.findViewById(R.id.layout_content);
        tvDisplayName = (TextView) itemView.findViewById(R.id.tv_display_name);
        tvDisplayTime = (TextView) itemView.findViewById(R.id.tv_display_time);
        tvDisplayFail = (TextView) itemView.findViewById(R.id.tv_display_fail);
        imgAvatar = (CircleImageView) itemView.findViewById(R.id.img_avatar);
        imgAvatar.setConfig(new NetworkImageView.Config(1));

        // The listeners are attached once here and read position and commentDTOWrapper, which
        // bindData fills in.
        rootView.setOnClickListener(mildClickListener);
        rootView.setOnLongClickListener(onLongClickListener);
        tvDisplayName.setOnClickListener(mildClickListener);
        imgAvatar.setOnClickListener(mildClickListener);

    }

    public void bindData(int position, CommentDTOWrapper commentDTO) {
        // A null wrapper returns early and leaves the previous comment's data on screen.
        if (commentDTO == null) return;
        this.position = position;
        this.commentDTOWrapper = commentDTO;

        RequestManager.applyPortrait(imgAvatar, R.drawable.default_avatar_person, commentDTO.getCommentDTO().getCreatorAvatarUrl());
        tvDisplayName.setText(commentDTO.getCommentDTO().getCreatorNickName());

        // Only IDLE and PROCESSING show the time; any other status, such as FAIL, hides the time
        // and shows the failure label.
        switch (commentDTO.getSendStatus()) {
            case IDLE:
            case PROCESSING:
                tvDisplayFail.setVisibility(View.GONE);
                tvDisplayTime.setVisibility(View.VISIBLE);
                // Needs a non-null create time; createSendCache sets one for locally created
                // comments.
                String time = DateUtils.formatTimeForComment(commentDTO.getCommentDTO().getCreateTime().getTime(), context);
                tvDisplayTime.setText(time);
                break;
            default:
                tvDisplayFail.setVisibility(View.VISIBLE);
                tvDisplayTime.setVisibility(View.GONE);
                break;
        }

        // The controller binds the data in either case; the view hierarchy changes only when it
        // returns true.
        boolean isCommentTypeChange = controller.bindCommentView(commentDTO);
        if (isCommentTypeChange) onCommentTypeChange();
    }

    /**
     * Removes the old content view first so the content area holds at most one child. A null view,
     * as for NONE, hides the area rather than leaving empty space.
     */
    private void onCommentTypeChange() {
        View commentView = controller.getCommentView();
        contentView.removeAllViews();
        if(commentView != null) {
            contentView.addView(commentView);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
