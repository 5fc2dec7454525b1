/*
 * Sends a user-chosen order of reminds or remind categories to the server and reports the outcome
 * on the default EventBus as an OARemindSortEvent carrying a sort type and a success flag.
 * onHandleIntent reads the sort type and a JSON array of ids from the intent, builds a batch-sort
 * command for the current entity context, queues the request and then blocks on a one-count latch.
 * The REST callbacks on this object count that latch down and post the event, which lets
 * onHandleIntent return. onDestroy cancels whatever is still queued under this object's tag.
 */
package com.taltevo.android.oa.remind.service;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.oa.remind.event.OARemindSortEvent;
import com.taltevo.android.oa.remind.rest.BatchSortRemindCategoriesRequest;
import com.taltevo.android.oa.remind.rest.BatchSortRemindsRequest;
import com.taltevo.android.services.IntentServiceBase;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.remind.BatchSortRemindCategoryCommand;
import com.taltevo.rest.remind.BatchSortRemindCommand;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

public class OARemindSortService extends IntentServiceBase implements RestCallback {

    /**
     * Values for the SORT_TYPE extra; the same byte goes back as the type in OARemindSortEvent so
     * listeners can tell which list a result belongs to.
     */
    public static final byte SORT_TYPE_NONE = 0;
    public static final byte SORT_TYPE_REMIND_ID_LIST = 1;
    public static final byte SORT_TYPE_REMIND_CATEGORY_ID_LIST = 2;
    /**
     * Extra keys: SORT_TYPE holds one of the bytes above, SORT_CONTENT a JSON array of ids in the
     * wanted order, for example "[12,7,30]".
     */
    public static final String SORT_TYPE = "sortType";
    public static final String SORT_CONTENT = "sortContent";

    /**
     * Set as the request id so the shared callbacks can tell which event type to post.
     */
    private static final int REQUEST_BATCH_SORT_REMIND = 1;
    private static final int REQUEST_BATCH_SORT_REMIND_CATEGORY = 2;

    /**
     * Latch for the request in flight; volatile because it is replaced on the handling thread and
     * counted down from whichever thread runs the REST callbacks.
     */
    private volatile CountDownLatch mRequestLatch;

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String sortContent = intent.getStringExtra(SORT_CONTENT);
        // A missing or unknown type falls through to default and posts a failed SORT_TYPE_NONE
        // event without any network call.
        byte sortType = intent.getByteExtra(SORT_TYPE, SORT_TYPE_NONE);
        switch (sortType) {
            case SORT_TYPE_REMIND_ID_LIST:
                Type type = new TypeToken<List<Long>>() {
                }.getType();
                // The parsed list may still be empty, which sortRemindIdList reports as success.
                List<Long> remindIdList = GsonHelper.fromJson(sortContent, type);
                sortRemindIdList(remindIdList);
                break;
            case SORT_TYPE_REMIND_CATEGORY_ID_LIST:
                Type typeRemindCategory = new TypeToken<List<Long>>() {
                }.getType();
                List<Long> remindCategoryIdList = GsonHelper.fromJson(sortContent, typeRemindCategory);
                sortRemindCategoryIdList(remindCategoryIdList);
                break;
            case SORT_TYPE_NONE:
            default:
                EventBus.getDefault().post(new OARemindSortEvent(SORT_TYPE_NONE, false));
                break;
        }
    }

    /**
     * A non-empty list blocks this thread until a callback releases the latch; a null or empty
     * list posts success at once because there is nothing to reorder.
     */
    private void sortRemindIdList(List<Long> sortRemindIdList) {
        if (sortRemindIdList != null && sortRemindIdList.size() > 0) {
            BatchSortRemindCommand cmd = new BatchSortRemindCommand();
            cmd.setOwnerId(EntityHelper.getEntityContextId());
            cmd.setSortedRemindIds(sortRemindIdList);
            BatchSortRemindsRequest requst = new BatchSortRemindsRequest(TaltevoApp.getContext(), cmd);
            requst.setId(REQUEST_BATCH_SORT_REMIND);
            requst.setRestCallback(this);
            // The latch must exist before the request is queued; a callback arriving earlier would
            // count down the old or null latch, and the await below would never end.
            mRequestLatch = new CountDownLatch(1);
            // The tag this.toString() is the same one onDestroy passes to cancelAll.
            RestRequestManager.addRequest(requst.call(), this.toString());
            awaitRequest(mRequestLatch);
        } else {
            EventBus.getDefault().post(new OARemindSortEvent(SORT_TYPE_REMIND_ID_LIST, true));
        }
    }

    /**
     * Same flow as sortRemindIdList, for category ids, with its own request id and event type.
     */
    private void sortRemindCategoryIdList(List<Long> sortedRemindCategoryIdList) {
        if (sortedRemindCategoryIdList != null && sortedRemindCategoryIdList.size() > 0) {
            BatchSortRemindCategoryCommand cmd = new BatchSortRemindCategoryCommand();
            cmd.setOwnerId(EntityHelper.getEntityContextId());
            cmd.setSortedRemindCategoryIds(sortedRemindCategoryIdList);
            BatchSortRemindCategoriesRequest requst = new BatchSortRemindCategoriesRequest(TaltevoApp.getContext(), cmd);
            requst.setId(REQUEST_BATCH_SORT_REMIND_CATEGORY);
            requst.setRestCallback(this);
            mRequestLatch = new CountDownLatch(1);
            RestRequestManager.addRequest(requst.call(), this.toString());
            awaitRequest(mRequestLatch);
        } else {
            EventBus.getDefault().post(new OARemindSortEvent(SORT_TYPE_REMIND_CATEGORY_ID_LIST, true));
        }
    }

    private void awaitRequest(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; the flag is set again so the calling thread can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }

    private void releaseRequest() {
        // Copied to a local so the null check and countDown act on the same latch even if the
        // field is replaced meanwhile.
        CountDownLatch latch = mRequestLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void onDestroy() {
        RestRequestManager.cancelAll(this.toString());
        super.onDestroy();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        request.setRestCallback(null);
        // Lets onHandleIntent return; a later DONE counting down again is harmless because a latch
        // never goes below zero.
        releaseRequest();
        switch (request.getId()) {
            case REQUEST_BATCH_SORT_REMIND:
                EventBus.getDefault().post(new OARemindSortEvent(SORT_TYPE_REMIND_ID_LIST, true));
                break;
            case REQUEST_BATCH_SORT_REMIND_CATEGORY:
                EventBus.getDefault().post(new OARemindSortEvent(SORT_TYPE_REMIND_CATEGORY_ID_LIST, true));
                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        request.setRestCallback(null);
        releaseRequest();
        switch (request.getId()) {
            case REQUEST_BATCH_SORT_REMIND:
                EventBus.getDefault().post(new OARemindSortEvent(SORT_TYPE_REMIND_ID_LIST, false));
                break;
            case REQUEST_BATCH_SORT_REMIND_CATEGORY:
                EventBus.getDefault().post(new OARemindSortEvent(SORT_TYPE_REMIND_CATEGORY_ID_LIST, false));
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            // A 401 or kick-off reply reaches neither onRestComplete nor onRestError, only DONE,
            // so DONE also lets onHandleIntent return.
            case DONE:
                releaseRequest();
                break;
            // QUIT also releases the waiting thread and is reported as a failure for whichever
            // batch request it belongs to.
            case QUIT:
                request.setRestCallback(null);
                releaseRequest();
                switch (request.getId()) {
                    case REQUEST_BATCH_SORT_REMIND:
                        EventBus.getDefault().post(new OARemindSortEvent(SORT_TYPE_REMIND_ID_LIST, false));
                        break;
                    case REQUEST_BATCH_SORT_REMIND_CATEGORY:
                        EventBus.getDefault().post(new OARemindSortEvent(SORT_TYPE_REMIND_CATEGORY_ID_LIST, false));
                        break;
                }
                break;
            default:
                break;
        }
    }
}
