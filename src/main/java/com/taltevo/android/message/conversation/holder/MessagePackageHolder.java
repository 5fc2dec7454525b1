/*
 * Base for the row renderers of a conversation list; each holder is bound to one Conversation and
 * takes its Context from it.
 */
package com.taltevo.android.message.conversation.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.message.conversation.Conversation;

/**
 * Renders the rows of one MessageHolderType in a conversation list.
 */
public abstract class MessagePackageHolder {

    protected final Conversation conversation;

    /**
     * MessageHolderType creates holders by reflection through this signature, so each subclass
     * needs a public constructor taking a Conversation.
     */
    public MessagePackageHolder(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public Context getContext() {
        return conversation.getContext();
    }

    public abstract View render(Object data, View convertView, ViewGroup parent);
}
