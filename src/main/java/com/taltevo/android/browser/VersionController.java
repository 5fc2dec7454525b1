package com.taltevo.android.browser;

import android.content.Context;

import com.taltevo.android.manager.FileManager;

/**
 * Where the app's own web pages live (the unpacked web packages) and the version of the page API
 * this app offers them.
 */
public class VersionController {

    private static final float VERSION = 1.0f;
    private static VersionController sInstance;

    private final String currentPath;

    private VersionController(Context context) {
        currentPath = "file://" + FileManager.getWebFileDir(context).getAbsolutePath();
    }

    public static synchronized VersionController get(Context context) {
        if (sInstance == null) {
            sInstance = new VersionController(context.getApplicationContext());
        }
        return sInstance;
    }

    /** file:// URL of the web root, without a trailing slash. */
    public String getCurrentPath() {
        return currentPath;
    }

    public float getCurrentVersion() {
        return VERSION;
    }
}
