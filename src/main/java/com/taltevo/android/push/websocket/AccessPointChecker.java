package com.taltevo.android.push.websocket;

import android.content.Context;

import com.taltevo.android.services.GetUserSystemInfoService;

/**
 * After a push connection failed: fetches the access points anew (they come with the user's
 * system info).
 */
public class AccessPointChecker {
    private final Context context;

    public AccessPointChecker(Context context) {
        this.context = context;
    }

    public void startCheck() {
        GetUserSystemInfoService.startService(context);
    }
}
