/*
 * Declares how the presenter changes the comment screen: the list and input box, refresh and
 * load-more state, a progress message, the comment count, the empty view and image previews. It
 * can also ask the screen for a camera picture path.
 */
package com.taltevo.android.comment;

import java.util.List;

/**
 * The screen that shows a comment list, as CommentPresent drives it.
 */
public interface ICommentView {

    void notifyDataSetChanged();

    void inputReset();

    void setRefreshing(boolean isRefreshing);

    void setLoading(boolean isLoading);

    void setHasMore(boolean hasMore);

    void focusReplyComment(CharSequence hint);

    void dismissProgress();

    void showProgressMsg(String contentMsg);

    void updateCommentCount(long count);

    void showEmptyView(boolean show);

    void showPreviewImg(List<String> imgPaths);

    String getCameraPicturePath();
}
