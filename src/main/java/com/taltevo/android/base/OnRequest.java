package com.taltevo.android.base;

import android.content.Intent;

/**
 * Starts an activity for a view that can't (an editor part) and gives it the result.
 */
public interface OnRequest {
    void onRequest(OnRequestListener listener, Intent intent, int requestCode);

    interface OnRequestListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
