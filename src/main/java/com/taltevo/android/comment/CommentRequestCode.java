package com.taltevo.android.comment;

/**
 * Request ids of the comment requests: 1000 list, 1001 add, 1002 delete (written as literals by
 * CommentRequestManager and CommentPresent).
 */
public interface CommentRequestCode {
}
