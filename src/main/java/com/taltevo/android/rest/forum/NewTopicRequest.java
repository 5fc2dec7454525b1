/*
 * Creates a topic through the scene-based endpoint and, once the server responds, posts a
 * NewPostEvent on the default EventBus.
 */
package com.taltevo.android.rest.forum;

import android.content.Context;

import com.taltevo.android.events.forum.NewPostEvent;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.forum.NewTopicRestResponse;
import com.taltevo.rest.ui.forum.NewTopicBySceneCommand;

import org.greenrobot.eventbus.EventBus;

public class NewTopicRequest extends RestRequestBase {

    public NewTopicRequest(Context context, NewTopicBySceneCommand command) {
        super(context, command);
        setApi("/ui/forum/newTopicByScene");
        setResponseClazz(NewTopicRestResponse.class);
    }

    @Override
    protected void onBackgroundResult(){
        super.onBackgroundResult();

        // The event is built with no arguments; it only signals that a post was created.
        EventBus.getDefault().post(new NewPostEvent());
    }
}
