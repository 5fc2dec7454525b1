package com.taltevo.android.cache.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells the listener (on the main thread) when the cache content under one of the uris changed,
 * between register and unregister.
 */
public class ChangeNotifier {
    private final Context mContext;
    private final Uri[] mUris;
    private final ContentListener mListener;
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // the listener gets the uri it registered (callers compare it with the CacheUri
            // constants), also when a row under it changed
            for (Uri registered : mUris) {
                if (uri != null && uri.toString().startsWith(registered.toString())) {
                    mListener.onContentDirty(registered);
                    return;
                }
            }
            mListener.onContentDirty(uri);
        }
    };

    public interface ContentListener {
        void onContentDirty(Uri uri);
    }

    public ChangeNotifier(Context context, Uri uri, ContentListener listener) {
        this(context, new Uri[]{uri}, listener);
    }

    public ChangeNotifier(Context context, Uri[] uris, ContentListener listener) {
        mContext = context.getApplicationContext();
        mUris = uris;
        mListener = listener;
    }

    public ChangeNotifier register() {
        for (Uri uri : mUris) {
            mContext.getContentResolver().registerContentObserver(uri, true, mObserver);
        }
        return this;
    }

    public void unregister() {
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }
}
