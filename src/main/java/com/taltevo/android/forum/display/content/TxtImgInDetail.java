/*
 * Shows a post's text with one image from its first attachment, scaled to fit a square bound read
 * from resources. No line limit is set in either mode; only the text style changes, gray when
 * inDetail is false and larger black when true. A click on the image opens the image viewer on
 * attachment 0, which bindView also loads, so the post must have at least one attachment.
 */
package com.taltevo.android.forum.display.content;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.framwork.toolbox.AutoFitNetworkImageView;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

public class TxtImgInDetail extends PostView {
	private TextView tvPostContent;
	private AutoFitNetworkImageView imgPostAttach;
	private int maxSize;
	
	public TxtImgInDetail(Activity context, PostHandler handler, byte inDetail) {
		super(context, handler, inDetail);
		// Read once per instance and applied in newView as both the width and the height cap.
		maxSize = context.getResources().getDimensionPixelSize(R.dimen.img_auto_fit_max_size);
	}

	@Override
	public View newView() {
		View view = View.inflate(context, R.layout.post_item_txt_img_in_detail, null);
		tvPostContent = (TextView) view.findViewById(R.id.tv_post_content);
		imgPostAttach = (AutoFitNetworkImageView) view.findViewById(R.id.img_post_attach);
		imgPostAttach.setConfig(new NetworkImageView.Config(1));
		imgPostAttach.setImageMaxSize(maxSize, maxSize);
		imgPostAttach.setOnClickListener(new MildClickListener() {
			@Override
			public void onMildClick(View v) {
				ImageViewerActivity.activeActivity(context, post.getPostDTO().getAttachments().get(0).getContentUrl());
			}
		});

		if (!inDetail) {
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
