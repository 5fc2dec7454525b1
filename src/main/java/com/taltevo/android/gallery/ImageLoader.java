/*
 * The PhotoView's tag holds the URL it should show. Background results are applied only if the tag
 * still matches, so a reused or destroyed view never gets another page's picture. Decoded bitmaps
 * are cached by URL in an LRU cache sized by bytes. setCurrentIndex must be kept current by the
 * caller, since it decides which queued loads actually decode.
 */
package com.taltevo.android.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.taltevo.android.sdk.widget.imageviewer.PhotoView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads full pictures (URL or local path) for the image viewer, decoded to at most maxSize pixels
 * on the longer side, and keeps the decoded bitmaps in memory. Pages more than one away from the
 * current index are not decoded, since the pager drops them anyway.
 */
public class ImageLoader {

    /**
     * Static, so all instances share it: at most two reads and decodes run at once, and the rest
     * queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mMaxSize;
    private final LruCache<String, Bitmap> mCache;
    /**
     * Volatile because executor threads read it when a queued task starts.
     */
    private volatile int mCurrentIndex;

    public ImageLoader(Context context, int maxSize) {
        mMaxSize = maxSize;
        // The budget is one eighth of the maximum heap, in bytes. Example: a 1000x800 ARGB_8888
        // bitmap has 4000 row bytes, so it counts 4000 × 800 = 3,200,000.
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
    }

    public Bitmap getCacheBitmap(String url) {
        return url == null ? null : mCache.get(url);
    }

    public void clearCache() {
        mCache.evictAll();
    }

    public void displayImage(final String url, final PhotoView view, final int position) {
        // Set before any early return, so the main-thread callback can tell whether this view
        // still wants this URL.
        view.setTag(url);
        Bitmap cached = getCacheBitmap(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setLoading(true);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Checked when the task runs, not when it was queued. Example: position 3 with
                // current index 5 decodes nothing, caches nothing, and only clears the loading
                // state.
                if (Math.abs(position - mCurrentIndex) <= 1) {
                    try {
                        // A read failure is caught and leaves the bitmap null, so the view just
                        // stops loading.
                        bitmap = decode(read(url));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        mCache.put(url, bitmap);
                    }
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when the view was rebound to another URL, or its tag was cleared
                        // by destroyImage.
                        if (url.equals(view.getTag())) {
                            view.setLoading(false);
                            if (result != null) {
                                view.setImageBitmap(result);
                            }
                        }
                    }
                });
            }
        });
    }

    public void destroyImage(PhotoView view) {
        // Clearing the tag makes any pending callback for this view do nothing.
        view.setTag(null);
        view.setImageDrawable(null);
    }

    /** Writes the original bytes of the picture to outPath. Blocking: call it off the main thread. */
    public void saveOut(String url, String outPath) {
        try {
            // Always reads the source again, not the cached bitmap, so the original bytes are
            // written.
            byte[] data = read(url);
            OutputStream os = new FileOutputStream(outPath);
            try {
                os.write(data);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass only fills in outWidth and outHeight. A max size of 0 or less disables
        // downscaling.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        if (mMaxSize > 0) {
            // Doubles the sample until the longer side fits. Example: 4000x3000 with max 1080
            // gives 4000, then 2000, then 1000 ≤ 1080, so the sample is 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > mMaxSize) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] read(String url) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                // Disconnects before rethrowing, since the finally block below is not reached on
                // this path.
                connection.disconnect();
                throw e;
            }
        } else {
            in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closes the stream, then the connection, even when reading throws.
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
