/*
 * Shows a post's text body in a TextView that is the root of the inflated layout. When inDetail is
 * false, the text is clipped with an ellipsis to a line limit from resources and uses a smaller
 * gray style. When inDetail is true, it is shown in full with a larger black style.
 */
package com.taltevo.android.forum.display.content;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;

public class Txt extends PostView {
	private TextView tvPostContent;
	
	public Txt(Activity context, PostHandler handler, byte inDetail) {
		super(context, handler, inDetail);
	}

	@Override
	public View newView() {
		View view = View.inflate(context, R.layout.post_item_txt, null);
		// The layout's root is itself the TextView, so no lookup is needed.
		tvPostContent = (TextView) view;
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
	}
}
