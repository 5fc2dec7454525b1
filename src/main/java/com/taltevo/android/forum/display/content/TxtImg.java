/*
 * Shows a post's text with one image taken from its first attachment. newView sets a click on the
 * image that opens the image viewer on that attachment's URL. It also styles the text: clipped
 * with an ellipsis in list mode, full and larger in detail mode. bindView fills both views and
 * reads attachment 0, so the post needs at least one attachment.
 */
package com.taltevo.android.forum.display.content;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

public class TxtImg extends PostView {
	private TextView tvPostContent;
	private NetworkImageView imgPostAttach;
	
	public TxtImg(Activity context, PostHandler handler, byte inDetail) {
		super(context, handler, inDetail);
	}

	@Override
	public View newView() {
		View view = View.inflate(context, R.layout.post_item_txt_img, null);
		tvPostContent = (TextView) view.findViewById(R.id.tv_post_content);
		imgPostAttach = (NetworkImageView) view.findViewById(R.id.img_post_attach);
		imgPostAttach.setConfig(new NetworkImageView.Config(1));
		imgPostAttach.setOnClickListener(new MildClickListener() {
			@Override
			public void onMildClick(View v) {
				// The URL is looked up at click time, so it matches the post bound at that moment.
				ImageViewerActivity.activeActivity(context, post.getPostDTO().getAttachments().get(0).getContentUrl());
			}
		});

		if (!inDetail) {
			tvPostContent.setMaxLines(context.getResources().getInteger(R.integer.post_content_lines_limit));
			tvPostContent.setEllipsize(TextUtils.TruncateAt.END);
			tvPostContent.setTextAppearance(context, R.style.Sdk_TextAppearance_Gray_Dark_Normal);
		}else {
			tvPostContent.setTextAppearance(context, R.style.Sdk_TextAppearance_Black_Light_Large);
		}
		return view;
	}
	
	@Override
	public void bindView() {
		tvPostContent.setText(post.getPostDTO().getContent());
		RequestManager.applyPortrait(imgPostAttach, post.getPostDTO().getAttachments().get(0).getContentUrl());
	}
}
