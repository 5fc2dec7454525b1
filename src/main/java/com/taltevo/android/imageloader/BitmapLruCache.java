/*
 * Caches decoded bitmaps by URL for the image loader in an LruCache whose limit is measured in
 * bytes, because sizeOf weighs each entry by its pixel byte count.
 */
package com.taltevo.android.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.taltevo.android.volley.framwork.toolbox.ImageLoader;

/**
 * Memory cache of decoded images, sized in bytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * maxSize is in bytes. For example, 4 * 1024 * 1024 holds about 4 MB of bitmaps before the
     * least recently used ones are evicted.
     */
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
