/*
 * Returns device messages together with an anchor value. Both fields are only readable here and
 * start null.
 */
package com.taltevo.rest.pusher;

import com.taltevo.rest.messaging.DeviceMessage;
import java.util.List;

public class RecentMessagesResponse {
    private Long anchor;
    private List<DeviceMessage> messages;

    public Long getAnchor() {
        return anchor;
    }

    public List<DeviceMessage> getMessages() {
        return messages;
    }
}
