package com.taltevo.android.sdk.widget.dialog.model;

/**
 * Posted on the EventBus when a share ends; status 0 is success.
 */
public class ShareEvent {

    private int status;

    public ShareEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
