/*
 * Shows a forwarded topic embedded in a post as a small card with an image and a subject line.
 * bindView parses the post's embedded JSON into a ForwardTopicDTO and fills the views that newView
 * created. Tapping the card opens that topic's detail screen, provided the parsed data includes
 * both a forum id and a topic id.
 */
package com.taltevo.android.forum.display.embed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.activity.PostDetailActivity;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.forum.ForwardTopicDTO;

/**
 * 帖子摘要
 */
public class PostSummary extends PostView {

    private NetworkImageView imgPoster;
    private TextView tvContent;
    private ForwardTopicDTO dto;

    public PostSummary(Activity context, PostHandler handler, byte from) {
        super(context, handler, from);
    }

    @Override
    public View newView() {
        final View rootView = View.inflate(context, R.layout.embed_summary, null);
        imgPoster = (NetworkImageView) rootView.findViewById(R.id.img_poster);
        tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        rootView.setOnClickListener(mMildClickListener);
        return rootView;
    }

    @Override
    public void bindView() {
        // A parse failure leaves dto null, so the card keeps its previous content and clicks do
        // nothing.
        dto = GsonHelper.fromJson(super.post.getPostDTO().getEmbeddedJson(), ForwardTopicDTO.class);

        if (dto != null) {
            // The default link drawable is passed along with the content URL.
            RequestManager.applyPortrait(imgPoster, R.drawable.ic_link_default, dto.getContentUrl());
            tvContent.setText(dto.getSubject());
        }
    }

    MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // Both ids must be present before the detail screen is opened.
            if (dto != null && dto.getForumId() != null
                    && dto.getTopicId() != null
                    ) {
                PostDetailActivity.actionActivity(context ,dto.getForumId(), dto.getTopicId());
            }
        }
    };
}
