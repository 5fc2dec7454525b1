/*
 * Sends a GetTopicSentScopeCommand to /ui/forum/getTopicSentScopes through RestRequestBase and
 * registers ForumGetTopicSentScopesRestResponse as the type the answer is read into; nothing else
 * is added.
 */
package com.taltevo.android.rest.scope;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.forum.ForumGetTopicSentScopesRestResponse;
import com.taltevo.rest.ui.forum.GetTopicSentScopeCommand;

/**
 * The scopes (community, parks...) the user may post a topic to.
 */
public class GetTopicSentScopesRequest extends RestRequestBase {

    public GetTopicSentScopesRequest(Context context, GetTopicSentScopeCommand cmd) {
        super(context, cmd);
        setApi("/ui/forum/getTopicSentScopes");
        setResponseClazz(ForumGetTopicSentScopesRestResponse.class);
    }
}
