/*
 * load shows a cached thumbnail at once or queues a decode on one background thread; the decoded
 * bitmap is cached and posted back to the main thread. Each view is tagged with its path. A decode
 * or result whose view has since been tagged with another path is dropped. setVisibleWindow limits
 * which positions still get decoded, and destroy stops the thread and empties the cache.
 */
package com.taltevo.android.sdk.widget.multiimagechooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of a list of picture paths, decoded in the background and cached. Positions that
 * have scrolled out of the visible window by the time their turn comes are skipped.
 */
public class BitmapProvider {

    private final List<String> mPaths;
    private final int mSize;
    /**
     * One thread, so decodes run one at a time in the order they were requested.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The budget is an eighth of the heap limit in bytes, matched by sizeOf counting each bitmap's
     * bytes.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    private volatile int mFirstVisible;
    /**
     * Until setVisibleWindow is called, every position counts as visible.
     */
    private volatile int mVisibleCount = Integer.MAX_VALUE;

    public BitmapProvider(Context context, List<String> paths) {
        mPaths = paths;
        mSize = context.getResources().getDisplayMetrics().widthPixels / 4;
    }

    public void setVisibleWindow(int first, int count) {
        mFirstVisible = first;
        mVisibleCount = count;
    }

    /** Shows the thumbnail of the position in the view, now if cached, else when decoded. */
    void load(final int position, final ImageView view) {
        final String path = mPaths.get(position);
        view.setTag(path);
        Bitmap cached = mCache.get(path);
        // Set even when null so a recycled view clears its old picture while the new one loads.
        view.setImageBitmap(cached);
        // After destroy, no new decode is queued.
        if (cached != null || mExecutor.isShutdown()) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it was queued. Fast scrolling therefore
                // skips positions that left the window and views reused for another path.
                if (position < mFirstVisible || position >= mFirstVisible + mVisibleCount || !path.equals(view.getTag())) {
                    return;
                }
                final Bitmap bitmap = decode(path);
                if (bitmap == null) {
                    return;
                }
                mCache.put(path, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the shorter side, halved once more, still reaches the target. A
        // 4000 by 3000 picture with target 270 stops at 8 and decodes at 500 by 375.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= mSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public void destroy() {
        // Queued decodes never run after this.
        mExecutor.shutdownNow();
        mCache.evictAll();
    }
}
