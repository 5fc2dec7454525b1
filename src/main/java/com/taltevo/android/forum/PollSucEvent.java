/*
 * Marker event with no fields; its type alone is the message.
 */
package com.taltevo.android.forum;

public class PollSucEvent {
}
