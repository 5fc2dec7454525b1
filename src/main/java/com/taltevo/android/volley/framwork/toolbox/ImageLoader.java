/*
 * Wraps Volley's image loader so that URLs differing only in chosen query parameters share cache
 * entries. makeImageRequest records, for each stripped URL, the memory key Volley built, and gives
 * the request the stripped URL as its disk key. KeyCache strips the same parameters from each
 * memory key before reaching the real cache. fromCacheOnly uses the recorded key to return a
 * cached bitmap without starting a request.
 */
package com.taltevo.android.volley.framwork.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

import com.android.volley.toolbox.ImageRequest;
import com.taltevo.android.volley.framwork.RequestQueue;
import com.taltevo.android.volley.vendor.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Volley's image loader. Query parameters named by {@link #setIgnoreCacheUrlParams} are left out of
 * the memory and disk cache keys; {@link #fromCacheOnly} reads the memory cache from any thread.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    /**
     * Ignores every result; get passes it to Volley in place of a null listener.
     */
    private static final ImageListener NO_LISTENER = new ImageListener() {
        @Override
        public void onResponse(ImageContainer response, boolean isImmediate) {
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
        }
    };

    private final KeyCache cache;
    /** url without ignored params -> memory cache key of its last load */
    private final Map<String, String> keys = new HashMap<>();
    private List<String> ignoreParams;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        this(queue, new KeyCache(imageCache));
    }

    private ImageLoader(RequestQueue queue, KeyCache cache) {
        super(queue, cache);
        this.cache = cache;
    }

    /**
     * Both copies change together, because the loader strips parameters for disk keys and the key
     * map, and KeyCache strips them for memory keys. Keys recorded under an earlier list stay as
     * they were.
     */
    public void setIgnoreCacheUrlParams(List<String> params) {
        ignoreParams = params;
        cache.ignoreParams = params;
    }

    /**
     * A null listener only fills the caches.
     */
    @Override
    public ImageContainer get(String requestUrl, ImageListener listener) {
        return super.get(requestUrl, listener == null ? NO_LISTENER : listener);
    }

    public Bitmap fromCacheOnly(String requestUrl) {
        String key;
        // keys is written in makeImageRequest and read here, so both hold its lock.
        synchronized (keys) {
            key = keys.get(Utils.ignoreCacheUrlParams(requestUrl, ignoreParams));
        }
        // Returns null when this URL was never loaded through this loader or its bitmap is no
        // longer in the memory cache.
        return key == null ? null : cache.getBitmap(key);
    }

    @Override
    protected com.android.volley.Request<Bitmap> makeImageRequest(final String requestUrl, int maxWidth, int maxHeight,
                                                                  ScaleType scaleType, final String cacheKey) {
        final String diskKey = Utils.ignoreCacheUrlParams(requestUrl, ignoreParams);
        synchronized (keys) {
            // A later load of the same stripped URL replaces the key recorded here.
            keys.put(diskKey, cacheKey);
        }
        return new ImageRequest(requestUrl, new com.android.volley.Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.ARGB_8888, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        }) {
            @Override
            public String getCacheKey() {
                // Volley's disk cache looks entries up by this key, so URLs that differ only in
                // ignored parameters share one disk entry.
                return diskKey;
            }
        };
    }

    private static class KeyCache implements ImageCache {
        private final ImageCache cache;
        /**
         * Marked volatile because setIgnoreCacheUrlParams writes it, while whichever thread
         * touches the cache reads it.
         */
        private volatile List<String> ignoreParams;

        KeyCache(ImageCache cache) {
            this.cache = cache;
        }

        @Override
        public Bitmap getBitmap(String key) {
            return cache.getBitmap(Utils.ignoreCacheUrlParams(key, ignoreParams));
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            cache.putBitmap(Utils.ignoreCacheUrlParams(key, ignoreParams), bitmap);
        }
    }
}
