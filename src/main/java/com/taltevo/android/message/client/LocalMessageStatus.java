/*
 * The delivery states a ClientMessage's local status can take.
 */
package com.taltevo.android.message.client;

public enum LocalMessageStatus {
    RAW,
    DELIVERED,
    FAILED_TO_DELIVER
}
