package com.taltevo.android.browser;

/**
 * Keys of the web pages' settings in LocalPreferences.
 */
public class BrowserPerferences {

    /** The hosts whose disclaimer the user accepted, comma separated ("" after clearing the cache). */
    public static final String KEY_DISCLAIMER_ACCEPTED = "key_disclaimer_accepted";
}
