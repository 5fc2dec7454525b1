/*
 * Shows only the comment's text, which is set from the bound comment's content on each bindView.
 */
package com.taltevo.android.comment.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;

public class TxtCommentView extends BaseCommentView {
    private TextView tvComment;

    public TxtCommentView(Activity activity, int type) {
        super(activity, type);
    }

    @Override
    protected View newView() {
        View view = View.inflate(activity, R.layout.comment_item_text, null);
        // The inflated layout root is itself the TextView, so it is cast directly instead of
        // looked up by id.
        tvComment = (TextView) view;
        return view;
    }

    @Override
    protected void bindView() {
        tvComment.setText(commentDTOWrapper.getCommentDTO().getContent());
    }


}
