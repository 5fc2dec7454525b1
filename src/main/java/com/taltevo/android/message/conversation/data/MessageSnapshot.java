package com.taltevo.android.message.conversation.data;

import android.support.annotation.NonNull;

import com.taltevo.rest.messaging.UserMessageType;

public class MessageSnapshot implements Comparable<MessageSnapshot> {
    public int _id;
    public long loginAccount;
    public int tableVersion;
    public String title;
    public String content;
    public int state;
    public String icon;
    public int iconBackground;
    public int unreadCount;
    public long time;
    public int weight;
    public MessageSnapshotType type;
    public String key;
    public String object;
    public long peerChannelToken;
    public boolean isMute;
    public String messageType;

    /**
     * Pinned tokens 2 then 3 come first, then notice messages, then newer time. Unread count and
     * weight only break ties between equal times.
     */
    @Override
    public int compareTo(@NonNull MessageSnapshot another) {
        //置顶逻辑: GMM(Group peerChannelToken = 2), GCC(Channel peerChannelToken = 3) 置顶
        if (this.peerChannelToken == 2) {
            return -1;
        } else if (another.peerChannelToken == 2) {
            return 1;
        }
        else if (this.peerChannelToken == 3) {
            return -1;
        } else if (another.peerChannelToken == 3) {
            return 1;
        }

        //公告置顶逻辑
        else if (this.messageType != null && messageType.equals(UserMessageType.NOTICE.getCode())) {
            return -1;
        } else if (another.messageType != null && another.messageType.equals(UserMessageType.NOTICE.getCode())) {
            return 1;
        }

        // 先按时间排
        else if (this.time != another.time) {
            return (this.time > another.time) ? -1 : 1;
        }
        //新消息条数相同, 就直接按照自增id排
        else if (this.unreadCount == another.unreadCount) {
            // Equal unread counts go to the newer _id first. For example, unread 2 vs 5 with
            // weights 9 vs 1 is decided by weight, but 0 vs 5 puts the one with 5 first whatever
            // the weights.
            return (this._id > another._id) ? -1 : 1;
        }
        // 再按是否有新消息, 有新消息的排前面
        else if (this.unreadCount == 0) {
            return 1;
        } else if (another.unreadCount == 0) {
            return -1;
        }
        // 都有新消息, 后按权重排
        else if (this.weight != another.weight) {
            return (this.weight > another.weight) ? -1 : 1;
        }
        //最后再按自增id排
        else {
            return this._id > another._id ? -1 : 1;
        }
    }
}
