package com.taltevo.android.core.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a url outside the app, in the user's browser.
 */
public class CustomTabs {
    private final Activity activity;
    private final String url;

    public CustomTabs(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void open() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
