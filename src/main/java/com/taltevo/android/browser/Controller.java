package com.taltevo.android.browser;

import android.content.Context;

/**
 * Hands out the pages that screens show in their web views and takes them back.
 */
public class Controller {

    private static Controller sInstance;

    public static synchronized Controller get(Context context) {
        if (sInstance == null) {
            sInstance = new Controller();
        }
        return sInstance;
    }

    public WebPage createPage() {
        return new WebPage();
    }

    /** Ends the page's features and detaches the bridge; null is ignored. */
    public void recycle(WebPage page) {
        if (page != null) {
            page.recycle();
        }
    }
}
