/*
 * Fetches the active members of one group from the server and stores them in GroupMembersCache.
 * startService sends an intent carrying the group id; onHandleIntent keeps the id in mGroupId and
 * starts paging with a null anchor. Each page is requested synchronously through a RequestFuture
 * and written to the cache. The next anchor then triggers a recursive call, until the server
 * returns no anchor or a request fails.
 */
package com.taltevo.android.message.group;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.taltevo.android.cache.GroupMembersCache;
import com.taltevo.android.rest.group.ListMembersInStatusRequest;
import com.taltevo.android.services.IntentServiceBase;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.ListMemberInStatusCommand;
import com.taltevo.rest.group.ListMembersInStatusRestResponse;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 用来同步小组内所有成员
 */
public class GroupMemberSyncServices extends IntentServiceBase {
    private static final String KEY_GROUP_ID = "group_id";
    /**
     * Shared by every page request of the current intent, and overwritten by each new intent.
     */
    private Long mGroupId;

    /**
     * 开启该服务
     */
    public static void startService(Context context, Long groupId) {
        // The action string together with setPackage makes the intent resolve only within this
        // app's package.
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.sync_group_members");
        intent.setPackage(StaticUtils.getPackageName());
        intent.putExtra(KEY_GROUP_ID, groupId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A missing extra gives group id 0.
        mGroupId = intent.getLongExtra(KEY_GROUP_ID, 0);
        // A null anchor asks for the first page.
        loadGroupMembers(null);
    }

    private void loadGroupMembers(Long pageAnchor) {
        RequestFuture<ListMembersInStatusRestResponse> future = RequestFuture.newFuture();
        ListMemberInStatusCommand commond = new  ListMemberInStatusCommand();
        commond.setGroupId(mGroupId);
        commond.setPageAnchor(pageAnchor);
        commond.setStatus(GroupMemberStatus.ACTIVE.getCode());
        ListMembersInStatusRequest request = new ListMembersInStatusRequest(getBaseContext(), commond);
        // The future serves as both the success and the error listener, so get() either returns
        // the response or throws ExecutionException.
        GsonRequest gsonRequest = new GsonRequest<>(request, future, future);
        executeRequest(gsonRequest);
        try {
            // Blocks until the reply arrives or 15 seconds pass; after that, TimeoutException ends
            // the sync.
            ListMembersInStatusRestResponse response = future.get(15, TimeUnit.SECONDS);
            if (null != response
                    && null != response.getResponse()) {
                // The last argument is true only for the first page, where the anchor is null;
                // every later page passes false.
                GroupMembersCache.update(getBaseContext(), response.getResponse().getMembers(), request.getApiKey(), pageAnchor == null);
                if (response.getResponse().getNextPageAnchor() != null) {
                    // Each further page adds one recursive call, and a null next anchor ends the
                    // chain.
                    loadGroupMembers(response.getResponse().getNextPageAnchor());
                }
            }
        } catch (InterruptedException e) {
            // Any failure ends this group's sync, so later pages are not fetched.
            e.printStackTrace();
            return;
        } catch (ExecutionException e) {
            e.printStackTrace();
            return;
        } catch (TimeoutException e) {
            e.printStackTrace();
            return;
        }
    }
}
