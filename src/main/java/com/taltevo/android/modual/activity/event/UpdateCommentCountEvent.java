/*
 * Event carrying a comment count, fixed when the event is created.
 */
package com.taltevo.android.modual.activity.event;

public class UpdateCommentCountEvent {
    private long count;

    public UpdateCommentCountEvent(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }
}
