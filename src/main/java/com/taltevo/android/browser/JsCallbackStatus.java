package com.taltevo.android.browser;

/**
 * The "status" a JS callback gets (JsContext writes them as literals): 0 success, -1 failure,
 * -3 cancelled, -4 a UI callback that keeps the call open.
 */
public interface JsCallbackStatus {
}
