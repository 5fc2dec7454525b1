/*
 * Placeholder comment view: newView returns null, so it supplies no layout, and bindView does
 * nothing.
 */
package com.taltevo.android.comment.view;

import android.app.Activity;
import android.view.View;

public class EmptyCommentView extends BaseCommentView {

    public EmptyCommentView(Activity activity, int type) {
        super(activity, type);
    }

    @Override
    protected View newView() {
        return null;
    }

    @Override
    protected void bindView() {

    }
}
