/*
 * Fetches pending messages for each app from the REST service in pages of 50, caches them through
 * the content provider, and hands the newly cached ones to registered listeners. queryMessage
 * creates or reuses one QueryHelper per app ID; while that helper has a request in flight, further
 * calls only set a flag, so one follow-up query runs after the response. Each response is handled
 * on a single-thread executor under the receiver's monitor: save2DB, then dispatch, then the
 * paging anchor is written to LocalPreferences under a key per user and app, so the next query
 * resumes from it.
 */
package com.taltevo.android.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.RestConfigs;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.messaging.MessageDTO;
import com.taltevo.rest.user.FetchMessageCommandResponse;
import com.taltevo.rest.user.FetchPastToRecentMessageCommand;
import com.taltevo.rest.user.FetchPastToRecentMessagesRestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MessageReceiver {
    private final static String TAG = MessageReceiver.class.getSimpleName();
    private final Context context;
    /**
     * One thread, so REST responses are handled one at a time, in the order they were handed over.
     */
    private ScheduledExecutorService executor;
    /**
     * Listener lists keyed by app ID; guarded by locking the map itself, which is a different
     * monitor from the receiver's own lock that guards query state.
     */
    private Map<Long, List<AppMessageListener>> messageListeners;
    /**
     * Entries are created lazily by queryMessage and are not removed anywhere in this class, so an
     * app keeps one helper and its in-flight state.
     */
    private HashMap<Long, QueryHelper> queryHelpers; // appID → QueryHelper

    private static final String PREFERENCES_KEY = "-last-query-message-nextPageAnchor";

    public MessageReceiver(Context context) {
        this.context = context;
        queryHelpers = new HashMap<>();
        messageListeners = new HashMap<>();
        executor = Executors.newScheduledThreadPool(1);
    }

    public void addMessageListener(Long appId, AppMessageListener listener) {
        synchronized (messageListeners) {
            List<AppMessageListener> listeners = messageListeners.get(appId);
            if (listeners == null) {
                listeners = new ArrayList<>();
                messageListeners.put(appId, listeners);
            }

            // Registering the same listener twice for one app is a no-op, so it receives each
            // batch once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeMessageListener(Long appId, AppMessageListener listener) {
        synchronized (messageListeners) {
            List<AppMessageListener> listeners = messageListeners.get(appId);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Locks the receiver, the same monitor the response runnable takes, so checking request and
     * setting needQueryAgain cannot interleave with a response being handled.
     */
    public synchronized void queryMessage(Long appId) {
        QueryHelper queryHelper = queryHelpers.get(appId);
        if (queryHelper == null) {
            queryHelper = new QueryHelper();
            queryHelper.appID = appId;
            queryHelpers.put(appId, queryHelper);
        }

        // Calls made while a request is pending collapse into one: five calls during a flight
        // still cause a single extra query after it completes.
        if (queryHelper.request != null) {
            queryHelper.needQueryAgain = true;
            ELog.d(4, TAG, "queryMessage -> set needQueryAgain to true");
        } else {
            queryHelper.query();
            ELog.d(4, TAG, "queryMessage -> queryHelper.query()");
        }
    }

    // 获取持久化的Anchor值（从本地获取）
    private Long getLastAnchor(Long appId) {
        // -1 is the "nothing stored" sentinel; returning null makes the command carry no anchor.
        long l = LocalPreferences.getLong(context, getPreferencesKey(appId), -1L);
        return l != -1L ? l : null;
    }

    private String getPreferencesKey(Long appId) {
        // For uid 7 and app 3 this yields "uid-7--last-query-message-nextPageAnchor-3"; the double
        // dash comes from PREFERENCES_KEY's leading dash.
        return String.format("uid-%s-%s-%s", LocalPreferences.getUid(context), PREFERENCES_KEY, appId);
    }

    @SuppressWarnings("Duplicates")
    private void save2DB(List<MessageDTO> msgList) {
        // 保存到数据库
        if (msgList.size() == 0) {
            return;
        }

        // min and max bound the batch's store sequences so one range query and one range delete
        // cover every row in it.
        int size = msgList.size();
        long uid = LocalPreferences.getUid(context);
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        ContentValues[] values = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            MessageDTO messageDTO = msgList.get(i);
            BaseMessage baseMessage = new BaseMessage();
            baseMessage.appId = messageDTO.getAppId();
            baseMessage.storeSequence = messageDTO.getStoreSequence();
            baseMessage.json = messageDTO.toJson();
            baseMessage.loginAccount = uid;

            min = Math.min(min, baseMessage.storeSequence);
            max = Math.max(max, baseMessage.storeSequence);

            values[i] = BaseMessageBuilder.toContentValues(baseMessage);
        }

        // For sequences 5, 9 and 7 under uid 7: "store_sequence>=5 AND store_sequence<=9 AND
        // login_account=7".
        String selection = "store_sequence>=" + min + " AND store_sequence<=" + max + " AND login_account=" + uid;
        Set<Long> stored = new HashSet<>();
        // Collects sequences already cached in that range before they are overwritten; this is
        // what tells new messages from re-delivered ones.
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.BASE_MESSAGE, new String[]{"store_sequence"}, selection, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    stored.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        // Delete then bulk insert, so re-received messages replace their cached copies rather than
        // adding duplicate rows.
        context.getContentResolver().delete(CacheProvider.CacheUri.BASE_MESSAGE, selection, null);// 先把要存储的删除了
        context.getContentResolver().bulkInsert(CacheProvider.CacheUri.BASE_MESSAGE, values);
        // Walks backwards so removing an element doesn't shift the indices still to be visited;
        // afterwards msgList holds only messages not cached before this call.
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (stored.contains(msgList.get(i).getStoreSequence())) {
                msgList.remove(i);
            }
        }
    }

    /**
     * Delivers a batch to every listener registered for the app, or does nothing if none were ever
     * registered for it.
     */
    private void dispatch(Long appID, List<MessageDTO> msgList) {
        List<AppMessageListener> appMessageListeners;
        synchronized (messageListeners) {
            List<AppMessageListener> listeners = messageListeners.get(appID);
            if (listeners == null) {
                return;
            }
            // Copies under the lock, then calls listeners outside it, so a listener can add or
            // remove listeners without blocking or corrupting the iteration.
            appMessageListeners = new ArrayList<>(listeners);
        }

        for (AppMessageListener listener : appMessageListeners) {
            listener.onMessage(msgList);
        }
    }

    /**
     * Per-app query state and REST callback; request is non-null exactly while a fetch is
     * outstanding, and needQueryAgain asks for one more fetch once it ends.
     */
    private class QueryHelper implements RestCallback {
        Long appID;
        boolean needQueryAgain;
        GsonRequest request;

        public void query() {
            ELog.d(4, TAG, "QueryHelper -> query()");
            FetchPastToRecentMessageCommand cmd = new FetchPastToRecentMessageCommand();
            cmd.setAppId(appID);
            // Pages of at most 50, starting after the stored anchor, or from no anchor when none
            // was saved yet.
            cmd.setCount(50);
            cmd.setAnchor(getLastAnchor(appID));
            cmd.setRemoveOld((byte) 1);
            cmd.setNamespaceId(BuildConfig.NAMESPACE);

            // Cleared before sending, so only calls arriving during this flight, or handleMsg
            // seeing another page, trigger the next round.
            needQueryAgain = false;
            request = RestConfigs.executeCommand(context, cmd, this);
        }

        //
        // Rest response
        //

        @Override
        public boolean onRestComplete(RestRequestBase restRequestBase, final RestResponseBase restResponseBase) {
            ELog.d(4, TAG, "QueryHelper onRestComplete");
            // Work moves off the callback thread onto the executor, where it takes the receiver's
            // lock.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (MessageReceiver.this) {
                        try {
                            // 将request置为null
                            request = null;
                            ELog.d(4, TAG, "QueryHelper onRestComplete - set request to null");

                            // A response of any other type throws here; the catch below prints it
                            // and skips the follow-up query, leaving needQueryAgain for the next
                            // queryMessage call.
                            final FetchMessageCommandResponse response = ((FetchPastToRecentMessagesRestResponse) restResponseBase).getResponse();

                            handleMsg(response);

                            // Runs the coalesced or paging follow-up while still holding the lock,
                            // so queryMessage sees the new request.
                            if (needQueryAgain) {
                                query();
                            }

                        } catch (Exception e) {
                            request = null;
                            e.printStackTrace();
                        }
                    }
                }
            });
            return true;
        }

        @Override
        public boolean onRestError(RestRequestBase restRequestBase, int errCode, String errDesc) {
            ELog.d(4, TAG, "QueryHelper onRestError");
            // Clearing request lets the next queryMessage start a fresh fetch; a pending
            // needQueryAgain is not acted on here and waits for that call.
            request = null;
            ELog.d(4, TAG, "QueryHelper onRestError - set request to null");
            return false;
        }

        @Override
        public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {
            // State changes are only logged; no query state changes here.
            switch (restState) {
                case RUNNING:
                    ELog.d(4, TAG, "QueryHelper restState: running");
                    break;
                case DONE:
                    ELog.d(4, TAG, "QueryHelper restState: done");
                    break;
                case QUIT:
                    ELog.d(4, TAG, "QueryHelper restState: quit");
                    break;
            }
        }

        @SuppressWarnings("Duplicates")
        private void handleMsg(FetchMessageCommandResponse response) {
            // 消息列表
            List<MessageDTO> msgList = response.getMessages();

            // 从返回的nextPageAnchor查询时，是一个从老消息到新消息的过程，可能需要查多次
            // 而未指定anchor时，则认为只查最新的一次消息
            Long tmp = response.getNextPageAnchor();
            // With nextPageAnchor 120, anchor is 120 and another page is queued; with no
            // nextPageAnchor and a last message at sequence 87, anchor is 87; with neither, anchor
            // stays null and the stored value is left unchanged.
            Long anchor = tmp;
            if (tmp != null) {
                needQueryAgain = true;
            } else if (msgList.size() > 0) {
                anchor = msgList.get(msgList.size() - 1).getStoreSequence();
            }

            // save2DB trims already-cached messages first, so listeners only get new ones; the
            // list may end up empty and is still dispatched.
            save2DB(msgList);
            dispatch(appID, msgList);
            // The anchor is stored only after the page has been saved and dispatched.
            if (anchor != null) {
                LocalPreferences.saveLong(context, getPreferencesKey(appID), anchor);
            }
        }
    }

}
