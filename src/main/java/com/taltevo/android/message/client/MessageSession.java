/*
 * Holds one conversation's key, optional context and ordered participant channels, and derives
 * facts from them. deriveSessionIdentifier turns a participant list plus optional context into a
 * string key that does not depend on participant order. getSessionType classifies a session from
 * the participant count and the types of the first two entries in stored order. The two peer
 * lookups switch on that type to pick the other side relative to a given user id. Because type and
 * peer logic read the stored order, the order participants are stored in matters even though the
 * key ignores it.
 */
package com.taltevo.android.message.client;

import com.taltevo.rest.messaging.ChannelType;
import com.taltevo.rest.messaging.MessageChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageSession {

    private long id;

    private String sessionIdentifier;

    private String contextType;

    private String contextToken;

    private List<MessageChannel> participants;

    public MessageSession() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSessionIdentifier() {
        return sessionIdentifier;
    }

    public void setSessionIdentifier(String sessionIdentifier) {
        this.sessionIdentifier = sessionIdentifier;
    }

    public String getContextType() {
        return contextType;
    }

    public void setContextType(String contextType) {
        this.contextType = contextType;
    }

    public String getContextToken() {
        return contextToken;
    }

    public void setContextToken(String contextToken) {
        this.contextToken = contextToken;
    }

    public List<MessageChannel> getParticipants() {
        return participants;
    }

    public void setParticipants(List<MessageChannel> participants) {
        this.participants = participants;
    }

    /**
     * Builds the key from a sorted copy, so the same set of channels yields the same string
     * whatever order the caller passed, and the caller's list is not reordered. Context is
     * appended only when both type and token are non-empty.
     */
    public static String deriveSessionIdentifier(List<MessageChannel> participants, String contextType, String contextToken) {
        assert(participants != null);

        List<MessageChannel> shadowParticipants = new ArrayList<MessageChannel>();

        for(MessageChannel participant : participants) {
            shadowParticipants.add(participant);
        }

        // The sort key is the type code followed by the token, compared as plain strings, so
        // tokens sort lexically: with equal types, token "42" sorts before "7".
        Collections.sort(shadowParticipants, new Comparator<MessageChannel>() {
            @Override
            public int compare(MessageChannel o1, MessageChannel o2) {
                return (o1.getChannelType() + o1.getChannelToken()).compareTo(o2.getChannelType() + o2.getChannelToken());
            }
        });

        int i = 0;
        StringBuffer sb = new StringBuffer();
        // Each entry becomes a one-letter prefix plus its token, joined by "-"; for example, user
        // channels "7" and "42" give "U:42-U:7", and with context type "job" and token "9" the
        // result is "U:42-U:7-job:9".
        for(MessageChannel c : shadowParticipants) {
            if(i > 0) {
                sb.append("-");
            }

            if(ChannelType.fromCode(c.getChannelType()) == ChannelType.USER) {
                sb.append("U:");
            } else if(ChannelType.fromCode(c.getChannelType()) == ChannelType.GROUP) {
                sb.append("G:");
            } else {
                // Every type other than user and group maps to this same prefix.
                sb.append("X:");
            }

            sb.append(c.getChannelToken());
            i++;
        }

        if(contextType != null && !contextType.isEmpty() && contextToken != null && !contextToken.isEmpty()) {
            sb.append("-").append(contextType).append(":").append(contextToken);
        }

        return sb.toString();
    }

    /**
     * With two or more participants, a user first means user-to-user, with context if a context
     * type is set. A group first means group-to-group when the second entry is also a group, and
     * user-to-group otherwise. Zero or one participant yields GROUP_SESSION.
     */
    public MessageSessionType getSessionType() {
        MessageSessionType result = null;

        if(getParticipants().size() > 1) {
            MessageChannel mainChannel = getParticipants().get(0);
            if(ChannelType.fromCode(mainChannel.getChannelType()) == ChannelType.USER) {
                if(getContextType() != null && !getContextType().isEmpty()) {
                    result = MessageSessionType.U2U_CONTEXT_SESSION;
                } else {
                    result = MessageSessionType.U2U_SESSION;
                }
            } else {
                MessageChannel peerChannel = getParticipants().get(1);
                if(ChannelType.fromCode(peerChannel.getChannelType()) == ChannelType.GROUP) {
                    result = MessageSessionType.G2G_SESSION;
                } else {
                    result = MessageSessionType.U2G_SESSION;
                }
            }
        } else {
            result = MessageSessionType.GROUP_SESSION;
        }

        return result;
    }

    /**
     * For user sessions it compares the first token with uidSelf. For user-to-group it compares
     * the second entry (the user) and returns the group when that user is self. Group-to-group
     * returns null. A non-numeric token throws NumberFormatException here.
     */
    public MessageChannel getSessionPeerMember(long uidSelf) {
        MessageChannel result = null;
        MessageChannel channel;

        switch(getSessionType()) {
            case U2U_SESSION :
            case U2U_CONTEXT_SESSION:
                channel = getParticipants().get(0);
                if(Long.parseLong(channel.getChannelToken()) == uidSelf)
                    result = getParticipants().get(1);
                else
                    result = channel;
                break;

            case U2G_SESSION :
                channel = getParticipants().get(1);
                if(Long.parseLong(channel.getChannelToken()) == uidSelf) {
                    result = getParticipants().get(0);
                } else {
                    result = channel;
                }
                break;

            case GROUP_SESSION :
                result = getParticipants().get(0);
                break;

            default :
                break;
        }

        return result;
    }

    /**
     * Same selection as getSessionPeerMember, but the token is parsed to a Long; a non-numeric
     * token is caught and printed, and null is returned. For a group session with group "15" the
     * result is 15.
     */
    public Long getSessionPeerMemberId(long uidSelf) {
        Long result = null;
        try{
        MessageChannel channel;
        switch(getSessionType()) {
            case U2U_SESSION :
            case U2U_CONTEXT_SESSION:
                channel = getParticipants().get(0);
                if(Long.parseLong(channel.getChannelToken()) == uidSelf)
                    result = Long.parseLong(getParticipants().get(1).getChannelToken());
                else
                    result = Long.parseLong(channel.getChannelToken());
                break;

            case U2G_SESSION :
                channel = getParticipants().get(1);
                if(Long.parseLong(channel.getChannelToken()) == uidSelf)
                    result = Long.parseLong(getParticipants().get(0).getChannelToken());
                else
                    result = Long.parseLong(channel.getChannelToken());
                break;

            case GROUP_SESSION :
                result = Long.parseLong(getParticipants().get(0).getChannelToken());
                break;

            default :
                break;
        }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }
}
