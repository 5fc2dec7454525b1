/*
 * Callback for a long press on one comment row in the list.
 */
package com.taltevo.android.comment;

import com.taltevo.android.comment.entity.CommentDTOWrapper;

public interface OnItemLongClickListener {
    /**
     * Gets the row's position together with its wrapper.
     */
    void onItemLongClick(int position, CommentDTOWrapper wrapper);
}
