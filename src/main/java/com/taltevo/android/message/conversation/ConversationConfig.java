/*
 * Carries the options for opening a conversation and converts them to and from JSON with
 * GsonHelper, so they can travel as one string.
 */
package com.taltevo.android.message.conversation;

import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

public class ConversationConfig {
    public Boolean readOnly;
    public MessageSession messageSession;
    public String selection;
    public String sortOrder;
    public Boolean showExtraInfo = true;        // 默认为true

    public String title;
    public Boolean back2main; // 回到主界面还是退回到上一个界面

    /**
     * Checks what Conversation and ConversationAccessControl read without null checks: a session
     * with at least one participant, and a selection string.
     */
    public static boolean isValid(ConversationConfig config) {
        if (null != config && null != config.messageSession && null != config.messageSession.getParticipants()
                && 0 != config.messageSession.getParticipants().size() && null != config.selection) {
            return true;
        }
        return false;
    }

    public static String toJson(ConversationConfig config) {
        return GsonHelper.toJson(config);
    }

    public static ConversationConfig fromJson(String json) {
        return GsonHelper.fromJson(json, ConversationConfig.class);
    }
}
