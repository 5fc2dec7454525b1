/*
 * Shows a comment's text together with an image loaded from its first attachment; tapping the
 * image opens that URL in ImageViewerActivity. newView builds both views and the click listener
 * once. bindView refreshes the text and the image for the currently bound comment.
 */
package com.taltevo.android.comment.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

public class TxtImgCommentView extends BaseCommentView {

    private TextView tvComment;
    private AutoFitRecycleViewNetworkImageView imgCommentAttach;

    public TxtImgCommentView(Activity activity, int type) {
        super(activity, type);
    }

    @Override
    protected View newView() {
        View view = View.inflate(activity, R.layout.comment_item_txt_img, null);
        tvComment = (TextView) view.findViewById(R.id.tv_comment_content);
        imgCommentAttach = (AutoFitRecycleViewNetworkImageView) view.findViewById(R.id.img_comment_attach);
        imgCommentAttach.setConfig(new NetworkImageView.Config(1));
        // The URL is looked up from commentDTOWrapper on each click, so a rebound view opens the
        // image of the comment it now shows.
        imgCommentAttach.setOnClickListener(new MildClickListener(){
            @Override
            public void onMildClick(View v) {
                ImageViewerActivity.activeActivity(activity,commentDTOWrapper.getCommentDTO().getAttachments().get(0).getContentUrl());
            }
        });
        return view;
    }

    @Override
    protected void bindView() {
        tvComment.setText(commentDTOWrapper.getCommentDTO().getContent());
        RequestManager.applyPortrait(imgCommentAttach, commentDTOWrapper.getCommentDTO().getAttachments().get(0).getContentUrl());
    }
}
