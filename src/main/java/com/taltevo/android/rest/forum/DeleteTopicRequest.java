/*
 * Deletes a forum topic and, after the server answers, announces the deletion and clears cached
 * copies. onBackgroundResult posts a DeleteForumTopicEvent with the topic and forum ids straight
 * away. It then removes the post from PostCache on a background task and, when an activity id was
 * given, the matching entry from ActivityCache.
 */
package com.taltevo.android.rest.forum;

import android.content.Context;

import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.forum.DeleteForumTopicEvent;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.forum.DeleteTopicCommand;

import org.greenrobot.eventbus.EventBus;

public class DeleteTopicRequest extends RestRequestBase {

    /**
     * Stays 0 when built with the two-argument constructor, which makes the ActivityCache step
     * skip.
     */
    private long activityId;

    public DeleteTopicRequest(Context context, DeleteTopicCommand command) {
        super(context, command);
        setApi("/forum/deleteTopic");
    }

    public DeleteTopicRequest(Context context, DeleteTopicCommand command, long activityId) {
        super(context, command);
        setApi("/forum/deleteTopic");
        this.activityId = activityId;
    }

    @Override
    protected void onBackgroundResult(){
        super.onBackgroundResult();
        final DeleteTopicCommand cmd = (DeleteTopicCommand) getCommand();
        // The event is posted before the background cache removal has run, so listeners may still
        // find the topic in the cache.
        EventBus.getDefault().post(
                new DeleteForumTopicEvent(cmd.getTopicId(), cmd.getForumId()));
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object arg, Object... para) {
                PostCache.deleteItem(getContext(), cmd.getForumId(), cmd.getTopicId());
                if (activityId != 0) {
                    ActivityCache.deleteItemByActivityId(getContext(), activityId);
                }
                return null;
            }
        });

    }

}
