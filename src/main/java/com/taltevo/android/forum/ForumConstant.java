package com.taltevo.android.forum;

public interface ForumConstant {

    /** The forum a post goes to when the screen names no other (as EntityHelper's fallback). */
    long DEFAULT_FORUM = 1L;
}
