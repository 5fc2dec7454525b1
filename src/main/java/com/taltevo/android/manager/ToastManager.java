/*
 * Shows toast messages through one shared Toast instance: the first call creates it from the
 * application context, and later calls reuse it by changing text and duration, so a new message
 * replaces the one on screen instead of queuing behind it. The show, toast and showToastShort
 * variants all end in the short duration; only showToastLong uses the long one.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastManager {
    /**
     * Created lazily on the first show and reused for every later message.
     */
    private static Toast mToast;

    public static void show(Context context, int resId) {
        showToastShort(context, resId);
    }

    public static void show(Context context, String string) {
        showToastShort(context, string);
    }

    private static void show(Context context, CharSequence text,int duration) {
        // A null context shows nothing.
        if(context!=null){
            if(mToast==null){
                // Built from the application context so the cached toast does not keep an Activity
                // reachable after it ends.
                mToast = Toast.makeText(context.getApplicationContext(), text, duration);
            }else {
                mToast.setDuration(duration);
                mToast.setText(text);
            }
            mToast.show();
        }
    }

    public static void showToastShort(Context context, @StringRes int resId){
        show(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastShort(Context context, String string){
        show(context, string, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, @StringRes int resId){
        show(context, context.getResources().getText(resId), Toast.LENGTH_LONG);
    }

    public static void showToastLong(Context context, String string){
        show(context, string, Toast.LENGTH_LONG);
    }


    public static void toast(Context context, @StringRes int resId){
        showToastShort(context, resId);
    }

    public static void toast(Context context, String string){
        showToastShort(context, string);
    }
}
