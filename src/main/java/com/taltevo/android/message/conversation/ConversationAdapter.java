/*
 * Shows an array of MessagePackages as list rows, handing each row to a MessagePackageHolder
 * chosen by its MessageHolderType. Each holder is created on first use from the Console's
 * conversation and then reused for every row of its type. The view type is the holder type's
 * ordinal, so a recycled convertView only comes from a row of the same type.
 */
package com.taltevo.android.message.conversation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taltevo.android.message.conversation.holder.MessageHolderType;
import com.taltevo.android.message.conversation.holder.MessagePackageHolder;

import java.util.EnumMap;
import java.util.Map;

/**
 * The rows of a conversation, each drawn by the holder of its MessageHolderType.
 */
public class ConversationAdapter extends BaseAdapter {

    private final Console console;
    /**
     * One holder serves all rows of its type and is kept for the adapter's lifetime, so render
     * gets each row's data and view through its arguments.
     */
    private final Map<MessageHolderType, MessagePackageHolder> holders = new EnumMap<>(MessageHolderType.class);
    private MessagePackage[] messagePackages = new MessagePackage[0];

    public ConversationAdapter(Console console) {
        this.console = console;
    }

    public void setMessagePackageList(MessagePackage[] messagePackages) {
        // null becomes an empty array, so getCount and getItem never see null. The given array is
        // kept as is, not copied.
        this.messagePackages = messagePackages == null ? new MessagePackage[0] : messagePackages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messagePackages.length;
    }

    @Override
    public Object getItem(int position) {
        return messagePackages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Each enum constant gets its own view type, so every ordinal that getItemViewType returns
        // is in range.
        return MessageHolderType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return messagePackages[position].getHolderType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessagePackage messagePackage = messagePackages[position];
        MessagePackageHolder holder = holders.get(messagePackage.getHolderType());
        if (holder == null) {
            holder = messagePackage.getHolderType().createHolder(console.getConversation());
            holders.put(messagePackage.getHolderType(), holder);
        }
        return holder.render(messagePackage.getData(), convertView, parent);
    }
}
