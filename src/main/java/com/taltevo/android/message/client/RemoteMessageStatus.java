/*
 * The remote states of a ClientMessage. COOKED is the only value.
 */
package com.taltevo.android.message.client;

public enum RemoteMessageStatus {
    COOKED
}
