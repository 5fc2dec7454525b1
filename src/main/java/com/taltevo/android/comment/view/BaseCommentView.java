package com.taltevo.android.comment.view;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.comment.entity.CommentDTOWrapper;

/**
 * The content part of one comment row for one CommentViewType: built once by newView, filled by
 * bindView for each comment.
 */
public abstract class BaseCommentView {

    protected Activity activity;
    protected CommentDTOWrapper commentDTOWrapper;
    private final int type;
    private View view;
    private boolean created;

    public BaseCommentView(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    protected abstract View newView();

    protected abstract void bindView();

    public int getType() {
        return type;
    }

    public View getView() {
        if (!created) {
            view = newView();
            created = true;
        }
        return view;
    }

    public void bindData(CommentDTOWrapper commentDTOWrapper) {
        this.commentDTOWrapper = commentDTOWrapper;
        getView();
        bindView();
    }
}
