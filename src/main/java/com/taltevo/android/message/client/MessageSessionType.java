/*
 * Lists the five kinds of message session by name.
 */
package com.taltevo.android.message.client;

public enum MessageSessionType {
    U2U_SESSION,
    U2U_CONTEXT_SESSION,
    U2G_SESSION,
    G2G_SESSION,
    GROUP_SESSION
}
