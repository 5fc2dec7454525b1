/*
 * Client side of messaging: gets or creates sessions in a local message store, queues outgoing
 * messages, sends them one at a time over REST, and pulls stored incoming messages in pages. Every
 * get-or-create path builds an ordered participant list, derives the session key, and checks the
 * store under this object's lock, so concurrent callers create a session only once. Outgoing
 * messages are stored as RAW and the listener is asked to pump; pumpOutput sends the next raw
 * message and, from its completion callback, pumps again. An incoming stored-message frame starts
 * a recursive paged fetch, after which raw remote messages are marked cooked and handed to the
 * listener.
 */
package com.taltevo.android.message.client;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.support.ConsumerCallback;
import com.taltevo.rest.LongRestResponse;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.messaging.ChannelType;
import com.taltevo.rest.messaging.MessageChannel;
import com.taltevo.rest.messaging.MessageDTO;
import com.taltevo.rest.rpc.PduFrame;
import com.taltevo.rest.rpc.client.StoredMessageIndicationPdu;
import com.taltevo.rest.user.FetchMessageCommandResponse;
import com.taltevo.rest.user.FetchPastToRecentMessageCommand;
import com.taltevo.rest.user.FetchPastToRecentMessagesRestResponse;
import com.taltevo.rest.user.SendMessageCommand;
import com.taltevo.util.NamedHandler;
import com.taltevo.util.NamedHandlerDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageSessionProviderImpl implements MessageSessionProvider {

    private static final String TAG = MessageSessionProviderImpl.class.getSimpleName();
    /**
     * Number of messages requested per fetch page, both for the first request and for each
     * follow-up page.
     */
    private static final int DEFAULT_PAGE_SIZE = 50;

    /**
     * Called without null checks when sending, fetching and pumping, so setListener must run
     * before any of those happen.
     */
    private MessageSessionListener listener;

    private Client client;
    private ClientMessageStore messageStore;
    /**
     * True while one send request is outstanding. It is read and written only under this object's
     * lock, and it keeps pumpOutput to a single send at a time.
     */
    private boolean outputInFlight;

    public MessageSessionProviderImpl(Client client, ClientMessageStore store) {
        this.client = client;
        this.messageStore = store;

        // Registers this provider with the client under id 1L, so matching frames arrive in
        // onClientMessage.
        client.registerMessageHandler(new long[]{ 1L }, this);
    }

    public void setListener(MessageSessionListener messageSessionListener){
        listener = messageSessionListener;
    }

    @Override
    public MessageSession getUserToUserSession(long remoteUid) {
        List<MessageChannel> participants = new ArrayList<MessageChannel>();
        participants.add(new MessageChannel(ChannelType.USER.getCode(), String.valueOf(remoteUid)));
        participants.add(new MessageChannel(ChannelType.USER.getCode(), String.valueOf(client.getLoggedUid())));

        String sessionIdentifier = MessageSession.deriveSessionIdentifier(participants, null, null);
        MessageSession session = null;
        synchronized(this) {
            session = messageStore.getSession(sessionIdentifier);
            if (session == null) {
                session = new MessageSession();
                session.setSessionIdentifier(sessionIdentifier);
                session.setParticipants(participants);
                messageStore.createSession(session);
            }
        }
        return session;
    }

    @Override
    public MessageSession getUserToUserContextSession(long remoteUid,
            String contextType, String contextToken) {
        // Context type and token become part of the key, so the same two users get a separate
        // session per context; for example, users 7 and 42 with context "job"/"9" map to
        // "U:42-U:7-job:9" rather than "U:42-U:7".
        assert (contextType != null && contextToken != null);

        List<MessageChannel> participants = new ArrayList<MessageChannel>();
        participants.add(new MessageChannel(ChannelType.USER.getCode(), String.valueOf(remoteUid)));
        participants.add(new MessageChannel(ChannelType.USER.getCode(), String.valueOf(client.getLoggedUid())));

        String sessionIdentifier = MessageSession.deriveSessionIdentifier(participants, contextType, contextToken);
        MessageSession session = null;
        synchronized(this) {
            session = messageStore.getSession(sessionIdentifier);
            if (session == null) {
                session = new MessageSession();
                session.setSessionIdentifier(sessionIdentifier);
                session.setContextType(contextType);
                session.setContextToken(contextToken);
                session.setParticipants(participants);
                messageStore.createSession(session);
            }
        }
        return session;
    }

    @Override
    public MessageSession getUserToGroupSession(long uid, long groupId) {
        List<MessageChannel> participants = new ArrayList<MessageChannel>();
        participants.add(new MessageChannel(ChannelType.GROUP.getCode(), String.valueOf(groupId)));
        participants.add(new MessageChannel(ChannelType.USER.getCode(), String.valueOf(uid)));

        String sessionIdentifier = MessageSession.deriveSessionIdentifier(participants, null, null);
        MessageSession session = null;
        synchronized(this) {
            session = messageStore.getSession(sessionIdentifier);
            if(session == null) {
                session = new MessageSession();
                session.setSessionIdentifier(sessionIdentifier);
                session.setParticipants(participants);
                messageStore.createSession(session);
            }
        }
        return session;
    }

    @Override
    public MessageSession getGroupSession(long groupId) {
        List<MessageChannel> participants = new ArrayList<MessageChannel>();
        participants.add(new MessageChannel(ChannelType.GROUP.getCode(), String.valueOf(groupId)));

        String sessionIdentifier = MessageSession.deriveSessionIdentifier(participants, null, null);
        MessageSession session = null;
        synchronized(this) {
            session = messageStore.getSession(sessionIdentifier);
            if(session == null) {
                session = new MessageSession();
                session.setSessionIdentifier(sessionIdentifier);
                session.setParticipants(participants);
                messageStore.createSession(session);
            }
        }
        return session;
    }

    @Override
    public MessageSession getGroupToGroupSession(long remoteGroupId, long localGroupId) {
        List<MessageChannel> participants = new ArrayList<MessageChannel>();
        participants.add(new MessageChannel(ChannelType.GROUP.getCode(), String.valueOf(remoteGroupId)));
        participants.add(new MessageChannel(ChannelType.GROUP.getCode(), String.valueOf(localGroupId)));

        String sessionIdentifier = MessageSession.deriveSessionIdentifier(participants, null, null);
        MessageSession session = null;
        synchronized(this) {
            session = messageStore.getSession(sessionIdentifier);
            if(session == null) {
                session = new MessageSession();
                session.setSessionIdentifier(sessionIdentifier);
                session.setParticipants(participants);
                messageStore.createSession(session);
            }
        }
        return session;
    }

    @Override
    public ClientMessage sendSessionMessage(MessageSession session, String body, Long metaAppId,
            Map<String, String> meta, int deliveryOption) {

        // The message takes the session's participants as its channels and starts as RAW. Once it
        // is stored, kickOutput only asks the listener to pump; the send itself happens later in
        // pumpOutput, so the returned message is not yet delivered.
        ClientMessage message = new ClientMessage();

        message.setSessionIdentifier(session.getSessionIdentifier());
        message.setLocalStatus(LocalMessageStatus.RAW);
        message.setContextType(session.getContextType());
        message.setContextToken(session.getContextToken());
        message.setChannels(session.getParticipants());
        message.setSenderUid(client.getLoggedUid());
        message.setBody(body);
        message.setMetaAppId(metaAppId);
        message.setMeta(meta);
        message.setDeliveryOption(deliveryOption);

        messageStore.createMessage(message);
        kickOutput();

        return message;
    }

    @Override
    public MessageSession getSessionFromRemoteMessage(MessageDTO messageDto) {

        MessageSession session = null;
        if(messageDto.getChannels() != null && messageDto.getChannels().size() > 0) {

            // take the first element as the channel indicator of the sender's perspective
            MessageChannel channel = messageDto.getChannels().get(0);

            String contextType = null;
            String contextToken = null;

            List<MessageChannel> participants = new ArrayList<MessageChannel>();
            if(ChannelType.fromCode(channel.getChannelType()) == ChannelType.USER) {
                // Orders the pair so the other user comes first: if this user sent it, the
                // destination channel goes first, otherwise the sender does. This matches the
                // remote-first order of getUserToUserSession, so both paths store the same
                // participant order.
                if(messageDto.getSenderUid().longValue() == client.getLoggedUid()) {
                    participants.add(channel);
                    participants.add(new MessageChannel(ChannelType.USER.getCode(), String.valueOf(messageDto.getSenderUid())));
                } else {
                    participants.add(new MessageChannel(ChannelType.USER.getCode(), String.valueOf(messageDto.getSenderUid())));
                    participants.add(channel);
                }

                if(messageDto.getContextType() != null && !messageDto.getContextType().isEmpty()) {
                    contextType = messageDto.getContextType();
                    contextToken = messageDto.getContextToken();
                }
            } else {
                // For group messages the context is not kept as session context. It becomes a
                // second participant built from the context type and token, mirroring how
                // pumpOutput sends the second participant of a group-first session as context.
                assert(ChannelType.fromCode(channel.getChannelType()) == ChannelType.GROUP);
                participants.add(channel);

                if(messageDto.getContextType() != null && !messageDto.getContextType().isEmpty()) {
                    participants.add(new MessageChannel(messageDto.getContextType(), messageDto.getContextToken()));
                }
            }

            String sessionIdentifier = MessageSession.deriveSessionIdentifier(participants, contextType, contextToken);
            synchronized(this) {
                session = messageStore.getSession(sessionIdentifier);
                if(session == null) {
                    session = new MessageSession();
                    session.setSessionIdentifier(sessionIdentifier);
                    session.setParticipants(participants);
                    session.setContextType(contextType);
                    session.setContextToken(contextToken);
                    messageStore.createSession(session);
                }
            }
        } else {
            // With no channels the session stays null, and when assertions are disabled the caller
            // receives null.
            assert(false);
        }

        return session;
    }

    @Override
    public PduFrame onClientMessage(PduFrame msg) {
        ELog.d(4, TAG, "Received message: " + msg.getEncodedPayload());
        if(msg.getName() != null && !msg.getName().isEmpty()) {
            NamedHandlerDispatcher.invokeHandler(this, msg.getName(), msg);
        } else {
            ELog.e(4, TAG, "Missing name in frame: " + msg.getEncodedPayload());
        }

        return null;
    }

    @NamedHandler(byClass = StoredMessageIndicationPdu.class)
    private void handleStoredMessageIndication(PduFrame frame) {
        // Fetching starts from the newest sequence already in the store and asks for one page of
        // DEFAULT_PAGE_SIZE messages.
        Long recentStoreSequence = messageStore.getStoreMostRecentSequence();
        FetchPastToRecentMessageCommand cmd = new FetchPastToRecentMessageCommand();
        cmd.setAnchor(recentStoreSequence);
        cmd.setAppId(1L);
        cmd.setCount(DEFAULT_PAGE_SIZE);
        cmd.setRemoveOld((byte)1);
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        fetch(cmd);
    }

    private void fetch(FetchPastToRecentMessageCommand cmd) {
        // Does nothing unless logged in. Each non-empty page is saved and the next request is
        // anchored at the response's next-page anchor. The first empty page ends the chain by
        // processing the saved messages, while a failed response ends it without processing.
        if(LocalPreferences.isLoggedIn(TaltevoApp.getContext())){
            client.restCall("POST", "/user/fetchPastToRecentMessages", cmd, FetchPastToRecentMessagesRestResponse.class,
                    new ConsumerCallback<FetchPastToRecentMessagesRestResponse>() {
                        @Override
                        public void consume(FetchPastToRecentMessagesRestResponse o) {
                            if (RestResponseBase.isSuccess(o)) {
                                FetchMessageCommandResponse response = o.getResponse();
                                if (response.getMessages() != null && response.getMessages().size() > 0) {
                                    messageStore.saveMessagesToStore(response.getMessages());

                                    FetchPastToRecentMessageCommand cmd = new FetchPastToRecentMessageCommand();
                                    cmd.setAnchor(response.getNextPageAnchor());
                                    cmd.setAppId(1L);
                                    cmd.setCount(DEFAULT_PAGE_SIZE);
                                    cmd.setRemoveOld((byte)1);
                                    cmd.setNamespaceId(BuildConfig.NAMESPACE);
                                    fetch(cmd);
                                } else {
                                    processFetchedMessages();
                                }
                            }

                        }
                    });
        }

    }

    private void processFetchedMessages() {
        // Each raw remote message is marked COOKED and its status saved before its session is
        // resolved and the listener is notified.
        List<ClientMessage> messages = messageStore.listPastToRecentRemoteRawMessages();

        for (ClientMessage message : messages) {
            message.setRemoteStatus(RemoteMessageStatus.COOKED);
            messageStore.updateMessageStatus(message);

            MessageSession session = getSessionFromRemoteMessage(message);
            listener.onMessageReceived(session, message);
        }
    }

    private void kickOutput() {
        // Only asks the listener to pump; nothing is sent during this call.
        listener.onPumpOutputRequest();
    }

    @Override
    public void pumpOutput() {
        ClientMessage message;
        // The flag check and taking the next raw message happen under one lock, so overlapping
        // calls cannot start two sends. The flag is set only when a message was found, so it stays
        // clear when the queue is empty.
        synchronized (this) {
            if (outputInFlight) {
                return;
            }
            message = messageStore.getNextLocalRawMessage();
            outputInFlight = message != null;
        }
        if (message != null) {
            MessageSession session = messageStore.getSession(message.getSessionIdentifier());

            SendMessageCommand cmd = new SendMessageCommand();
            cmd.setAppId(1L);
            cmd.setChannels(message.getChannels());
            // The context sent depends on stored order. A user-first session sends its own
            // context, while a group-first session sends the second participant's type and token;
            // for example, session [G:15, U:7] sends the user type code with token "7".
            // Single-participant sessions send no context.
            if(session.getParticipants().size() > 1) {
                MessageChannel mainChannel = session.getParticipants().get(0);
                if(ChannelType.fromCode(mainChannel.getChannelType()) == ChannelType.USER) {
                    cmd.setContextType(session.getContextType());
                    cmd.setContextToken(session.getContextToken());
                } else {
                    MessageChannel peerChannel = session.getParticipants().get(1);
                    cmd.setContextType(peerChannel.getChannelType());
                    cmd.setContextToken(peerChannel.getChannelToken());
                }
            }
            cmd.setBody(message.getBody());
            cmd.setBodyType(message.getBodyType());
            cmd.setMeta(message.getMeta());
            cmd.setSenderUid(client.getLoggedUid());
            cmd.setDeliveryOption(message.getDeliveryOption());

            // Fires before the request goes out; onMessageSent or onMessageSendFailure follows
            // from the callback.
            listener.onMessageSending(session, message);

            client.restCall("POST", "/user/sendMessage", cmd, LongRestResponse.class, new ConsumerCallback<LongRestResponse>() {
                @Override
                public void consume(LongRestResponse data) {
                    // Any non-null response with a non-null body counts as delivered; otherwise
                    // the message is marked FAILED_TO_DELIVER. Either way its local status leaves
                    // RAW.
                    if(data != null && data.getResponse() != null) {
                        message.setLocalStatus(LocalMessageStatus.DELIVERED);
                        messageStore.updateMessageStatus(message);

                        listener.onMessageSent(session, message);
                    } else {
                        message.setLocalStatus(LocalMessageStatus.FAILED_TO_DELIVER);
                        messageStore.updateMessageStatus(message);

                        listener.onMessageSendFailure(session, message);
                    }

                    // The flag is cleared under the lock before pumping again so the next call can
                    // claim the following raw message; left set, every later pumpOutput would
                    // return at once.
                    synchronized (MessageSessionProviderImpl.this) {
                        outputInFlight = false;
                    }
                    pumpOutput();
                }
            });
        }
    }
}
