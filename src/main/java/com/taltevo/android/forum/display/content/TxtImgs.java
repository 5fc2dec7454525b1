/*
 * Shows a post's text above a grid of up to nine image attachments. newView finds the text and the
 * grid inside the wrapper layout and styles the text for list or detail mode. bindView sets the
 * text, loads each shown cell from the matching attachment and tags the cell with its index. The
 * shared click listener reads that tag and opens the image viewer on all attachments, starting
 * there. Unused cells are hidden, and the grid is hidden when the post has no images.
 */
package com.taltevo.android.forum.display.content;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.forum.AttachmentDTO;

import java.util.ArrayList;
import java.util.List;

public class TxtImgs extends PostView {
	private GridLayout gridLayout;
	private LinearLayout layout;
	private TextView tvPostContent;

	private MildClickListener mMildClickListener = new MildClickListener() {
		@Override
		public void onMildClick(View v) {
			// This is the index tag set in bindView, equal to the attachment's position.
			int index = (Integer) v.getTag();
			// 判断选择的位置
			ArrayList<Image> images = new ArrayList<>();
			// The viewer gets every attachment, not just the nine in the grid, so 12 attachments
			// open as 12 pages.
			int len = post.getPostDTO().getAttachments().size();
			for (int i = 0; i < len; i++) {
				images.add(new Image(post.getPostDTO().getAttachments().get(i).getContentUrl()));
			}
			ImageViewerActivity.activeActivity(context, images, index, 0);
		}
	};
	
	public TxtImgs(Activity context, PostHandler handler, byte inDetail) {
		super(context, handler, inDetail);
	}

	@Override
	public View newView() {
		View view = View.inflate(context, R.layout.post_item_txt_imgs, null);
		tvPostContent = (TextView) view.findViewById(R.id.tv_post_content);
		layout = (LinearLayout) view.findViewById(R.id.forum_item_layout);
		gridLayout = (GridLayout) layout.findViewById(R.id.forum_item_gl_images);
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
		List<AttachmentDTO> images = post.getPostDTO().getAttachments();
		// At most nine cells are filled: 12 attachments give 9, 3 give 3, and null gives 0.
		int count = images == null ? 0 : (images.size() > 9 ? 9 : images.size());
		NetworkImageView.Config config = new NetworkImageView.Config(1);
		if (images == null || images.size() < 0) {
			NetworkImageView image;
			for (int i = 0; i < count; i++) {
				image = (NetworkImageView) gridLayout.getChildAt(i);
				if (image != null) {
					image.setConfig(config);
					image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					image.setImageResource(R.drawable.bg_transparent_grey);
					image.setOnClickListener(null);
					image.setVisibility(View.VISIBLE);
				}
			}
		}else{
			NetworkImageView image;
			for (int i = 0; i < count; i++) {
				int indexI = i;
				image = (NetworkImageView) gridLayout.getChildAt(indexI);
				AttachmentDTO attach = images.get(indexI);
				// Cells are the grid's existing children, and a missing child is skipped.
				if (image != null) {
					image.setConfig(config);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setTag(indexI);
					image.setOnClickListener(mMildClickListener);
					image.setVisibility(View.VISIBLE);
					RequestManager.applyPortrait(image, attach.getContentUrl());
				}
			}
		}

		// Cells past count are hidden so a reused view shows none of an earlier post's extra
		// images: with 3 images, cells 3 to 8 become GONE.
		for (int i = count; i < 9; i++) {
			NetworkImageView image = (NetworkImageView) gridLayout.getChildAt(i);
			if (image != null) {
				image.setVisibility(View.GONE);
			}
		}
		// With no images the grid collapses and only the text remains.
		gridLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
