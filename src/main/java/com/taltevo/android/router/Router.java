/*
 * Keeps a process-wide static table from host-plus-path keys to targets and resolves URLs against
 * it in open. The first find call runs RouterMapping_application.map(), so entries must be
 * registered through map by then. Every public open overload funnels into the private one, passing
 * either a callback or a request code of 0 or more, never both.
 */
package com.taltevo.android.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens router URLs such as "zl://post/d?topicId=1": host and path pick the entry of the route
 * table (RouterMapping_application, loaded on first use; the scheme is not looked at), the query
 * values become Bundle extras typed by the entry's ExtraTypes. An activity entry is started with
 * those extras, a method entry is invoked with them. Without a callback, an unknown path or a
 * failure shows RouterErrorActivity.
 */
public class Router {
    /**
     * Keys are the host plus the path with trailing slashes removed, such as "post/d".
     */
    private static final Map<String, Target> sTargets = new HashMap<>();
    /**
     * Set before the table is filled, so the fill runs only once per process.
     */
    private static boolean sMapped;

    /**
     * One route entry. A non-null activity takes precedence, otherwise method is invoked, and
     * extraTypes types the query values in either case.
     */
    private static class Target {
        Class<? extends Activity> activity;
        MethodInvoker method;
        ExtraTypes extraTypes;
    }

    public static void map(String path, Class<? extends Activity> activity, MethodInvoker method, ExtraTypes extraTypes) {
        Target target = new Target();
        target.activity = activity;
        target.method = method;
        target.extraTypes = extraTypes;
        // a path mapped twice keeps its first target
        if (!sTargets.containsKey(path)) {
            sTargets.put(path, target);
        }
    }

    /**
     * Synchronized so that concurrent first lookups fill the table only once.
     */
    private static synchronized Target find(Uri uri) {
        if (!sMapped) {
            sMapped = true;
            RouterMapping_application.map();
        }
        String path = uri.getHost() + (uri.getPath() == null ? "" : uri.getPath());
        // Strips every trailing slash, so "post/d//" still matches the key "post/d".
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return sTargets.get(path);
    }

    public static void open(Context context, String url) {
        open(context, url, null, -1);
    }

    public static void open(Context context, String url, RouterCallback callback) {
        open(context, url, callback, -1);
    }

    public static void open(Route route) {
        open(route.context, route.url, null, -1);
    }

    public static void openForResult(Route route, int requestCode) {
        open(route.context, route.url, null, requestCode);
    }

    private static void open(Context context, String url, RouterCallback callback, int requestCode) {
        // A null URL is parsed as an empty string, which has no host and so falls through to
        // not-found.
        Uri uri = Uri.parse(url == null ? "" : url);
        Target target = uri.getHost() == null ? null : find(uri);
        if (target == null) {
            if (callback != null) {
                callback.notFound(context, uri);
            } else {
                RouterErrorActivity.actionActivity(context, "404");
            }
            return;
        }
        // Failures in beforeOpen, in extra parsing, in starting the activity or in the invoker all
        // land in the catch below. afterOpen runs only after opening succeeded.
        try {
            if (callback != null) {
                callback.beforeOpen(context, uri);
            }
            Bundle bundle = new Bundle();
            // Each distinct query key becomes one extra, and a key repeated in the URL contributes
            // only the first value getQueryParameter returns. The entry's ExtraTypes must be
            // non-null whenever the URL has a query.
            for (String key : uri.getQueryParameterNames()) {
                target.extraTypes.put(bundle, key, uri.getQueryParameter(key));
            }
            if (target.activity != null) {
                Intent intent = new Intent(context, target.activity);
                intent.putExtras(bundle);
                // A result is requested only when the request code is 0 or more and the context is
                // an Activity. Otherwise the activity is started normally.
                if (requestCode >= 0 && context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    // Starting an activity from a non-activity context needs
                    // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } else {
                // Reached when the entry has no activity, so a method entry must carry a non-null
                // invoker.
                target.method.invoke(context, bundle);
            }
            if (callback != null) {
                callback.afterOpen(context, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.error(context, uri, e);
            } else {
                // The exception's text becomes the error screen's message.
                RouterErrorActivity.actionActivity(context, e.toString());
            }
        }
    }
}
