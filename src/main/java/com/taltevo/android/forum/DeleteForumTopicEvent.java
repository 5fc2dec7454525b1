/*
 * Immutable event pairing a topic id with a forum id, both read through getters.
 */
package com.taltevo.android.forum;

public class DeleteForumTopicEvent {

    private long topicId;
    private long forumId;

    public DeleteForumTopicEvent(long topicId, long forumId) {
        this.topicId = topicId;
        this.forumId = forumId;
    }

    public long getTopicId() {
        return topicId;
    }

    public long getForumId() {
        return forumId;
    }
}
