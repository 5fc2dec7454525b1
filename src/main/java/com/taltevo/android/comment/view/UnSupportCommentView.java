/*
 * Fallback comment view that inflates a fixed unsupported-content layout and binds no comment
 * data, so every bound comment looks the same.
 */
package com.taltevo.android.comment.view;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.R;

public class UnSupportCommentView extends BaseCommentView {

    public UnSupportCommentView(Activity activity, int type) {
        super(activity, type);
    }

    @Override
    protected View newView() {
        return View.inflate(activity, R.layout.post_item_unsupport, null);
    }

    @Override
    protected void bindView() {

    }
}
