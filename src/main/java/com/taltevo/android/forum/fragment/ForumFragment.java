package com.taltevo.android.forum.fragment;

import android.os.Bundle;

import com.taltevo.android.entity.EntityHelper;

/**
 * All topics of one forum in the current community (e.g. a hacker space's tab).
 */
public class ForumFragment extends PostShotsInCategoryFragment {

    public static ForumFragment newInstance(long forumId) {
        ForumFragment fragment = new ForumFragment();
        fragment.setArguments(arguments(null, forumId, EntityHelper.getCurrentCommunityId(), 0L, 0L, null, null));
        return fragment;
    }
}
