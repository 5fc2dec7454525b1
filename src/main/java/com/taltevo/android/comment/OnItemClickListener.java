/*
 * Callback for a tap on one comment row in the list.
 */
package com.taltevo.android.comment;

import com.taltevo.android.comment.entity.CommentDTOWrapper;

public interface OnItemClickListener {
    /**
     * Gets the row's position together with its wrapper.
     */
    void onItemClick(int position, CommentDTOWrapper wrapper);
}
