/*
 * Keeps one content view per comment row and swaps it only when the comment's view type changes.
 * bindCommentView compares the current view's type with the wrapper's and, if they differ, builds
 * a new view by reflection from the class CommentViewType maps to that code. It then binds the
 * data; the caller checks the returned flag and reads getCommentView to attach the new view.
 */
package com.taltevo.android.comment;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.comment.entity.CommentDTOWrapper;
import com.taltevo.android.comment.view.BaseCommentView;
import com.taltevo.android.comment.view.EmptyCommentView;

import java.lang.reflect.Constructor;

public class CommentViewController {

    private Activity activity;
    private BaseCommentView commentView;//现在的评论view

    public CommentViewController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true when the view was recreated, telling the caller to replace its child views. For
     * NONE the view stays null, so every bind of a NONE comment returns true. A null wrapper
     * leaves the current view and its data untouched.
     */
    public boolean bindCommentView(CommentDTOWrapper commentDTOWrapper) {
        //检查, 是否需要更换commentView的对应评论view
        boolean isNeedToChangeCommentView = false;
        //如果没有评论, 就不更换
        if (commentDTOWrapper == null) {
            isNeedToChangeCommentView = false;
        } else {
            if (commentView == null || commentView.getType() != commentDTOWrapper.getCommentViewType()) {
                isNeedToChangeCommentView = true;
                commentView = createCommentView(commentDTOWrapper.getCommentViewType());
            }
            if (commentView != null) commentView.bindData(commentDTOWrapper);
        }
        return isNeedToChangeCommentView;
    }

    /**
     * Each view class needs a public (Activity, int) constructor. If it has none, or construction
     * throws, the exception is printed and an EmptyCommentView of the same type is used instead,
     * so only NONE returns null.
     */
    private BaseCommentView createCommentView(int type) {
        BaseCommentView commentView = null;
        if (type == CommentViewType.NONE.getCode()) {
            commentView = null;
        } else {
            Class<? extends BaseCommentView> commentViewClass = CommentViewType.fromCode(type).getClazz();
            if (commentViewClass != null) {
                try {
                    Constructor<? extends BaseCommentView> constructor = commentViewClass.getConstructor(Activity.class, int.class);
                    commentView = constructor.newInstance(activity, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (commentView == null) commentView = new EmptyCommentView(activity, type);
        }
        return commentView;
    }

    /**
     * Null before any bind and after binding a NONE comment.
     */
    public View getCommentView() {
        return commentView == null ? null : commentView.getView();
    }
}
