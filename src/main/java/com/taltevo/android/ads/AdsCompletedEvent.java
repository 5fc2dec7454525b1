package com.taltevo.android.ads;

/**
 * Posted when a launch ad screen closes.
 */
public class AdsCompletedEvent {
}
