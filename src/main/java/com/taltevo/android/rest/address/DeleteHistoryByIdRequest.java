/*
 * Extends RestRequestBase with a post-result hook that evicts a FAMILY-type entity from
 * EntityCache, using the history id of the request's own command.
 */
package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.family.DeleteHistoryByIdCommand;
import com.taltevo.rest.user.UserCurrentEntityType;

/**
 * Deletes a past (inactive) address entry; once done it leaves the entity cache.
 */
public class DeleteHistoryByIdRequest extends RestRequestBase {

    public DeleteHistoryByIdRequest(Context context, DeleteHistoryByIdCommand cmd) {
        super(context, cmd);
        setApi("/address/deleteHistoryById");
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        // getCommand must return the DeleteHistoryByIdCommand given to the constructor, or the
        // cast fails; its history id is used as the FAMILY entity id in the cache.
        EntityCache.delete(getContext(), UserCurrentEntityType.FAMILY.getCode(),
                ((DeleteHistoryByIdCommand) getCommand()).getHistoryId());
    }
}
