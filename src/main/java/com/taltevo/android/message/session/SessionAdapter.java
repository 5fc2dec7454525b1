/*
 * Binds message snapshots to inbox rows. setMessageSnapshots replaces the list and refreshes the
 * view. getView inflates a row or reuses one and sets every field on each bind, so a reused row
 * keeps nothing from its last snapshot. The divider index is set on its own and picks the one row
 * whose divider shows.
 */
package com.taltevo.android.message.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.message.MessageUtils;
import com.taltevo.android.message.conversation.data.MessageSnapshot;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;

import java.util.ArrayList;

/**
 * The inbox rows: avatar, title, last message, time, unread count and mute mark. A divider
 * closes the notice rows at the top.
 */
public class SessionAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Never null: the setter swaps a null argument for an empty list, so getCount returns 0
     * instead of failing.
     */
    private ArrayList<MessageSnapshot> messageSnapshots = new ArrayList<>();
    /**
     * -1 matches no position, so by default no row shows its divider.
     */
    private int divideIndex = -1;

    public SessionAdapter(Context context) {
        this.context = context;
    }

    /** Index of the last notice row, -1 when there is none. */
    public void setDivideIndex(int divideIndex) {
        this.divideIndex = divideIndex;
    }

    public void setMessageSnapshots(ArrayList<MessageSnapshot> messageSnapshots) {
        // The caller's list is held as given, not copied; a null list becomes an empty one.
        this.messageSnapshots = messageSnapshots == null ? new ArrayList<MessageSnapshot>() : messageSnapshots;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageSnapshots.size();
    }

    @Override
    public MessageSnapshot getItem(int position) {
        return messageSnapshots.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the snapshot's _id, not from the position.
        return messageSnapshots.get(position)._id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_message_session, parent, false);
        }
        MessageSnapshot snapshot = getItem(position);
        RequestManager.applyPortrait((CircleImageView) convertView.findViewById(R.id.img_avatar), R.drawable.default_avatar_person, snapshot.icon);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(snapshot.title);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(snapshot.content);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(snapshot.time == 0 ? "" : MessageUtils.getTime(context, snapshot.time));
        TextView unread = (TextView) convertView.findViewById(R.id.tv_unread_count);
        unread.setText(String.valueOf(snapshot.unreadCount));
        // The count text is set even when it is zero, but the badge shows only above 0; a count of
        // 3 shows "3", a count of 0 hides the badge.
        unread.setVisibility(snapshot.unreadCount > 0 ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.img_mute).setVisibility(snapshot.isMute ? View.VISIBLE : View.GONE);
        // Only the row at divideIndex shows the divider; every other row hides it, which also
        // clears a divider left on a reused view.
        convertView.findViewById(R.id.divider).setVisibility(position == divideIndex ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
