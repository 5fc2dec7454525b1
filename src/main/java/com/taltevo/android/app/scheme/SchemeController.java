package com.taltevo.android.app.scheme;

import android.app.Activity;
import android.content.Intent;

import com.taltevo.android.tools.Utils;

import java.lang.reflect.Constructor;

/**
 * Hands a url (deep link or a link in a web page) to the strategy that Scheme names for it.
 */
public class SchemeController {

    public static void handleIntent(Activity context, Intent intent) {
        if (intent != null && intent.getData() != null) {
            handle(context, intent.getData().toString());
        }
    }

    public static boolean handle(Activity context, String url) {
        if (Utils.isNullString(url)) {
            return false;
        }
        try {
            Constructor<? extends SchemeStrategyBase> constructor = Scheme.fromScheme(url).getConstructor(Activity.class, String.class);
            return constructor.newInstance(context, url).schemeStrategy();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
