/*
 * Short toasts, passed on unchanged to the app's own ToastManager, by text or by string resource.
 */
package com.taltevo.android.volley.vendor.tools;

import android.content.Context;

/**
 * Short toasts, through the app's shared toast.
 */
public class ToastManager {

    public static void show(Context context, String text) {
        com.taltevo.android.manager.ToastManager.show(context, text);
    }

    public static void show(Context context, int resId) {
        com.taltevo.android.manager.ToastManager.show(context, resId);
    }
}
