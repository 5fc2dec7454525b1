/*
 * Shows a comment's first attachment as an image and opens it in ImageViewerActivity when tapped.
 * newView builds the view and its click listener once. bindView loads the currently bound
 * comment's first attachment URL through RequestManager.applyPortrait.
 */
package com.taltevo.android.comment.view;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

public class ImgCommentView extends BaseCommentView {

    private AutoFitRecycleViewNetworkImageView imgCommentAttach;

    public ImgCommentView(Activity activity, int type) {
        super(activity, type);
    }

    @Override
    protected View newView() {
        View view = View.inflate(activity, R.layout.comment_item_img, null);
        imgCommentAttach = (AutoFitRecycleViewNetworkImageView) view.findViewById(R.id.img_comment_attach);
        imgCommentAttach.setConfig(new NetworkImageView.Config(1));
        // The listener reads commentDTOWrapper at click time, so after a rebind it opens the newly
        // bound comment's image, not the one present when the view was built.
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
        RequestManager.applyPortrait(imgCommentAttach, commentDTOWrapper.getCommentDTO().getAttachments().get(0).getContentUrl());
    }
}
