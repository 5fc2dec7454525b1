/*
 * Shows a post whose content is one image, fitted inside a square bound read from resources.
 * newView builds the view and sets a click that opens the image viewer on the first attachment's
 * URL. bindView loads that same URL. Both read attachment 0, so the post must carry at least one
 * attachment.
 */
package com.taltevo.android.forum.display.content;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.framwork.toolbox.AutoFitNetworkImageView;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

public class Img extends PostView {
	private AutoFitNetworkImageView imgPostAttach;
	private int maxSize;
	
	public Img(Activity context, PostHandler handler, byte type) {
		super(context, handler, type);
		// Used as both the width and the height limit of the auto-fit image.
		maxSize = context.getResources().getDimensionPixelSize(R.dimen.img_auto_fit_max_size);
	}

	@Override
	public View newView() {
		View view = View.inflate(context, R.layout.post_item_img, null);
		imgPostAttach = (AutoFitNetworkImageView) view.findViewById(R.id.img_post_attach);
		imgPostAttach.setConfig(new NetworkImageView.Config(1));
		imgPostAttach.setImageMaxSize(maxSize, maxSize);
		imgPostAttach.setOnClickListener(new MildClickListener() {
			@Override
			public void onMildClick(View v) {
				// The URL is read at click time, so it follows whichever post is bound then.
				ImageViewerActivity.activeActivity(context, post.getPostDTO().getAttachments().get(0).getContentUrl());
			}
		});
		return view;
	}
	
	@Override
	public void bindView() {
		RequestManager.applyPortrait(imgPostAttach, post.getPostDTO().getAttachments().get(0).getContentUrl());
	}
}
