/*
 * Marker event with no fields; only its type is delivered.
 */
package com.taltevo.android.events.group;

public class NewBroadcastEvent {
}
