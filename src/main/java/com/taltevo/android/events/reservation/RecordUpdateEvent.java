/*
 * Marker event with no fields; its type alone is the message.
 */
package com.taltevo.android.events.reservation;

public class RecordUpdateEvent {
}
