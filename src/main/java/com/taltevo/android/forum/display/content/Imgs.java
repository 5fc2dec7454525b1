/*
 * Shows up to nine of a post's image attachments in a grid whose cells are the GridLayout's
 * existing children, cast to NetworkImageView. bindView loads each shown cell and tags it with its
 * index. The shared click listener reads that tag and opens the image viewer on the full
 * attachment list at that position. Cells past the attachment count are hidden, and the grid
 * disappears when there is nothing to show.
 */
package com.taltevo.android.forum.display.content;

import android.app.Activity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class Imgs extends PostView {
	private GridLayout gridLayout;
	private LinearLayout layout;

	private MildClickListener mMildClickListener = new MildClickListener() {
		@Override
		public void onMildClick(View v) {
			// The tag is the cell index set in bindView, which equals the attachment index.
			int index = (Integer) v.getTag();
			// 判断选择的位置
			ArrayList<Image> images = new ArrayList<>();
			// Every attachment goes to the viewer, including any beyond the nine in the grid, so a
			// post with 12 images pages through all 12.
			int len = post.getPostDTO().getAttachments().size();
			for (int i = 0; i < len; i++) {
				images.add(new Image(post.getPostDTO().getAttachments().get(i).getContentUrl()));
			}
			ImageViewerActivity.activeActivity(context, images, index, 0);
		}
	};
	
	public Imgs(Activity context, PostHandler handler, byte type) {
		super(context, handler, type);
	}

	@Override
	public View newView() {
		layout = (LinearLayout) View.inflate(context, R.layout.post_item_imgs, null);
		gridLayout = (GridLayout) layout.findViewById(R.id.forum_item_gl_images);
		return layout;
	}
	
	@Override
	public void bindView() {
		List<AttachmentDTO> images = post.getPostDTO().getAttachments();
		// Caps the count at nine, the most cells this view fills: 12 attachments give 9, 4 give 4,
		// and null gives 0.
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
				// A grid with fewer children than count skips the missing cells instead of
				// failing.
				if (image != null) {
					image.setConfig(config);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// The click listener uses this index tag to pick the starting image.
					image.setTag(indexI);
					image.setOnClickListener(mMildClickListener);
					image.setVisibility(View.VISIBLE);
					RequestManager.applyPortrait(image, attach.getContentUrl());
				}
			}
		}

		// Hides leftover cells from an earlier bind: with 4 attachments, cells 4 to 8 become GONE.
		for (int i = count; i < 9; i++) {
			NetworkImageView image = (NetworkImageView) gridLayout.getChildAt(i);
			if (image != null) {
				image.setVisibility(View.GONE);
			}
		}
		// With no attachments the whole grid collapses.
		gridLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
