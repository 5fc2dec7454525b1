package com.taltevo.android.browser;

/**
 * Where a JS bridge call runs: UI_THREAD moves it to the main thread.
 */
public enum RunOnType {
    UI_THREAD
}
