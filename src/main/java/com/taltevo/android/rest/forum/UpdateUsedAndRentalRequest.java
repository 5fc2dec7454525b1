package com.taltevo.android.rest.forum;

import android.content.Context;

import com.taltevo.android.forum.Post;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.forum.UsedAndRentalCommand;

/**
 * Opens or closes the deal of a used-goods / rental post.
 */
public class UpdateUsedAndRentalRequest extends RestRequestBase {

    public UpdateUsedAndRentalRequest(Context context, UsedAndRentalCommand cmd, Post post) {
        super(context, cmd);
        setApi("/forum/updateUsedAndRental");
    }
}
