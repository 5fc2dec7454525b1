/*
 * Declares only a callback interface for being told that an SMS has arrived.
 */
package com.taltevo.android.tools;

public class SmsContentHelper {

    public interface OnSmsReceived {
        void onSmsReceived();
    }
}
