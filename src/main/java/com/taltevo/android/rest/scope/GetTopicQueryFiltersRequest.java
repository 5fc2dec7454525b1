/*
 * Sends a GetTopicQueryFilterCommand to /ui/forum/getTopicQueryFilters through RestRequestBase and
 * registers ForumGetTopicQueryFiltersRestResponse as the type the answer is read into; nothing
 * else is added.
 */
package com.taltevo.android.rest.scope;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.forum.ForumGetTopicQueryFiltersRestResponse;
import com.taltevo.rest.ui.forum.GetTopicQueryFilterCommand;

/**
 * The scopes the topic list can be filtered by.
 */
public class GetTopicQueryFiltersRequest extends RestRequestBase {

    public GetTopicQueryFiltersRequest(Context context, GetTopicQueryFilterCommand cmd) {
        super(context, cmd);
        setApi("/ui/forum/getTopicQueryFilters");
        setResponseClazz(ForumGetTopicQueryFiltersRestResponse.class);
    }
}
