/*
 * Event bundling a request code, a result code and an intent, in the same shape as an activity
 * result.
 */
package com.taltevo.android.events.webview;

import android.content.Intent;

public class WebViewChooseFileResultEvent {
    public int requestCode;
    public int resultCode;
    public Intent intent;

    public WebViewChooseFileResultEvent(int requestCode, int resultCode, Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }
}
