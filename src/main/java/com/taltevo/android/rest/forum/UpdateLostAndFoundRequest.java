/*
 * Sends a LostAndFoundCommand to /forum/updateLostAndFound. No reply class is set, so reading the
 * result is left to the base request.
 */
package com.taltevo.android.rest.forum;

import android.content.Context;

import com.taltevo.android.forum.Post;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.forum.LostAndFoundCommand;

/**
 * Opens or closes the deal of a lost-and-found post.
 */
public class UpdateLostAndFoundRequest extends RestRequestBase {

    public UpdateLostAndFoundRequest(Context context, LostAndFoundCommand cmd, Post post) {
        super(context, cmd);
        setApi("/forum/updateLostAndFound");
    }
}
