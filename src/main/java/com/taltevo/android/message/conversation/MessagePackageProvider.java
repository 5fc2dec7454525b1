package com.taltevo.android.message.conversation;

import android.content.Context;
import android.net.Uri;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.message.MessageUtils;
import com.taltevo.android.message.conversation.data.BodyType;
import com.taltevo.android.message.conversation.data.ConversationMessage;
import com.taltevo.android.message.conversation.data.PathObject;
import com.taltevo.android.message.conversation.holder.DividerMsg;
import com.taltevo.android.message.conversation.holder.GeneralMsg;
import com.taltevo.android.message.conversation.holder.MessageHolderType;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.messaging.MessageDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads pages 1..active of a conversation (page 1 is the newest) as rows, on the thread pool, and
 * again whenever the stored messages change. The listener hears each load on the pool thread.
 */
public class MessagePackageProvider implements ChangeNotifier.ContentListener {

    /** A time line goes before a message sent more than 5 minutes after the one before it. */
    private static final long TIME_DIVIDER_INTERVAL = 5 * 60 * 1000;

    private final Context context;
    private final ConversationConfig config;
    private final Conversation conversation;
    private final ChangeNotifier notifier;
    private OnDataLoadedListener onDataLoadedListener;
    private Future<Void> future;
    private int activePage = 1;
    private int historyId = -1;

    public interface OnDataLoadedListener {
        void onAssistInfoChanged();

        /** unreadAnchor: index of the first row newer than the saved history id, else -1. */
        void onDataLoad(int totalPage, int currentPage, MessagePackage[] messagePackages, int unreadAnchor);
    }

    public MessagePackageProvider(Context context, ConversationConfig config, Conversation conversation) {
        this.context = context;
        this.config = config;
        this.conversation = conversation;
        this.notifier = new ChangeNotifier(context, CacheProvider.CacheUri.CONVERSATION_MESSAGE, this).register();
    }

    public OnDataLoadedListener getOnDataLoadedListener() {
        return onDataLoadedListener;
    }

    public void setOnDataLoadedListener(OnDataLoadedListener onDataLoadedListener) {
        this.onDataLoadedListener = onDataLoadedListener;
    }

    /** Remembers the newest message now stored, so later ones count as new. */
    public void saveHistoryId() {
        historyId = conversation.getLastConversationMessageId();
    }

    /** Loads down to the page holding the remembered message, or the newest page. */
    public void loadBestPage() {
        setActivePage(historyId > 0 ? Math.max(1, conversation.findPage(historyId)) : 1);
    }

    public void setActivePage(int page) {
        activePage = page;
        load();
    }

    @Override
    public void onContentDirty(Uri uri) {
        load();
    }

    public void destroy() {
        notifier.unregister();
        if (future != null) {
            future.cancel();
        }
        onDataLoadedListener = null;
    }

    private void load() {
        final int page = activePage;
        future = TaltevoApp.getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                // one load at a time, so the listener hears the loads in the order they read the
                // messages, and the last it hears is the newest (not a slower load of older rows)
                synchronized (MessagePackageProvider.this) {
                    int totalPage = conversation.getTotalPage();
                    List<MessagePackage> packages = new ArrayList<>();
                    int unreadAnchor = build(conversation.getMessagesFromDB(page), packages);
                    OnDataLoadedListener listener = onDataLoadedListener;
                    if (listener != null) {
                        listener.onDataLoad(totalPage, page, packages.toArray(new MessagePackage[packages.size()]), unreadAnchor);
                    }
                }
                return null;
            }
        });
    }

    private int build(List<PathObject> messages, List<MessagePackage> packages) {
        long uid = LocalPreferences.getUid(context);
        boolean timeLines = Boolean.TRUE.equals(config.showExtraInfo);
        long lastTime = 0;
        int unreadAnchor = -1;
        for (PathObject object : messages) {
            ConversationMessage message = (ConversationMessage) object;
            MessageDTO dto = MessageDTO.fromJson(message.json);
            BodyType type = BodyType.fromCode(message.bodyType);
            if (timeLines && message.createTime - lastTime > TIME_DIVIDER_INTERVAL) {
                packages.add(new MessagePackage(MessageHolderType.DIVIDER,
                        new DividerMsg(MessageUtils.getConversationTime(context, message.createTime), message.createTime)));
            }
            lastTime = message.createTime;
            if (unreadAnchor == -1 && historyId > 0 && message._id > historyId) {
                unreadAnchor = packages.size();
            }
            if (type == BodyType.NOTIFY) {
                packages.add(new MessagePackage(MessageHolderType.DIVIDER, new DividerMsg(dto.getBody(), message.createTime)));
                continue;
            }
            GeneralMsg msg = new GeneralMsg();
            msg.conversationMessageId = message._id;
            msg.messageDTO = dto;
            msg.body = type.getBodyClass() == null ? dto.getBody() : GsonHelper.fromJson(dto.getBody(), type.getBodyClass());
            msg.myself = message.sender == uid;
            msg.isRemote = message.isRemote;
            msg.state = message.state;
            packages.add(new MessagePackage(msg.myself ? type.getSelfHolderType() : type.getOtherHolderType(), msg));
        }
        return unreadAnchor;
    }
}
