/*
 * Marker event with no fields; subscribers react to its type alone.
 */
package com.taltevo.android.events.forum;

public class NewPostEvent {
}
