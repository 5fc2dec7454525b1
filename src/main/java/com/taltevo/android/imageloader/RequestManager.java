/*
 * Builds one image-loading pipeline and shares it across the app. The pipeline is a started
 * request queue over a 50 MB disk cache and an HTTP stack, plus an in-memory bitmap cache sized
 * from the device's memory class. getImageLoader creates these lazily on first use. Each time it
 * gets past the cache-directory check, it also reloads from stored system info the URL parameters
 * to leave out of cache keys. Cancelling and clearing do nothing until that first build has
 * happened.
 */
package com.taltevo.android.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.framwork.Cache;
import com.taltevo.android.volley.framwork.RequestQueue;
import com.taltevo.android.volley.framwork.toolbox.BasicNetwork;
import com.taltevo.android.volley.framwork.toolbox.DiskBasedCache;
import com.taltevo.android.volley.framwork.toolbox.HurlStack;
import com.taltevo.android.volley.framwork.toolbox.ImageLoader;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.Utils;
import com.taltevo.rest.user.SystemInfoResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestManager {
    private static final String TAG = RequestManager.class.getSimpleName();
    /**
     * Set together with sRequestQueue and sBitmapLruCache inside getImageLoader; all three stay
     * null while the external cache directory is unavailable.
     */
    private static ImageLoader sImageLoader;
    private static BitmapLruCache sBitmapLruCache;
    private static RequestQueue sRequestQueue;
    /**
     * Refreshed on each getImageLoader call that passes the cache-directory check, and reused by
     * fromDiskCache so both build the same cache keys.
     */
    private static List<String> sIgnoreUrlCacheKeyParameters;

    /**
     * 磁盘缓存最大值：50M
     */
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;
    /**
     * 内存缓存最大值：默认为可使用内存的 1/3
     */
    private static final int MEM_CACHE_SIZE = (((ActivityManager) TaltevoApp.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024) / 3;

    /**
     * Synchronized so concurrent first callers build only one queue and cache. Returns null when
     * there is no external cache directory.
     */
    private synchronized static ImageLoader getImageLoader() {
        // sImageLoader只需要初始化一次
        if (sImageLoader == null) {
            try {
                // getExternalCacheDir returns null when shared storage is unavailable; nothing is
                // built then, and every caller here checks the loader for null.
                File cacheDir = TaltevoApp.getContext().getExternalCacheDir();
                if (null == cacheDir) {
                    ELog.w(TAG, "getImageLoader can't create cache file!");
                    return null;
                }
                cacheDir = new File(cacheDir, "image");
                ELog.d(TAG, "########## img-request-disk-cache = " + cacheDir.getPath());
                ELog.d(TAG, "########## mem-cache-size = " + (MEM_CACHE_SIZE / 1024 / 1024));

                // A plain file at the "image" path would make mkdirs fail, so it is removed first;
                // when nothing exists there, delete simply returns false.
                if (!cacheDir.isDirectory()) {
                    cacheDir.delete();
                }
                cacheDir.mkdirs();
                DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir, DISK_CACHE_SIZE);
                sRequestQueue = new RequestQueue(diskBasedCache, new BasicNetwork(new HurlStack()));
                // Starting the queue launches its dispatchers so that requests added to it are
                // actually served.
                sRequestQueue.start();
                // Capacity is the memory class in MB times 1024*1024, divided by 3, computed once
                // when the class loads; e.g. 192 gives 64 MB = 67108864 bytes.
                sBitmapLruCache = new BitmapLruCache(MEM_CACHE_SIZE);
                sImageLoader = new ImageLoader(sRequestQueue, sBitmapLruCache);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 设置CacheKey忽略参数
        SystemInfoResponse response = LocalPreferences.getUserSystemInfo(TaltevoApp.getContext());
        // Missing system info or a missing cache config gives an empty list, so no parameter is
        // stripped from cache keys.
        if (response != null && response.getContentCacheConfig() != null) {
            sIgnoreUrlCacheKeyParameters = response.getContentCacheConfig().getIgnoreParameters();
            if (sIgnoreUrlCacheKeyParameters == null) {
                sIgnoreUrlCacheKeyParameters = new ArrayList<>();
            }
        } else {
            sIgnoreUrlCacheKeyParameters = new ArrayList<>();
        }
        // Applied on every call, so a changed config takes effect on the next image request and
        // not only at first build.
        sImageLoader.setIgnoreCacheUrlParams(sIgnoreUrlCacheKeyParameters);

        return sImageLoader;
    }

    public static void cancelAll(Object tag) {
        if (sRequestQueue != null) {
            // Cancels only requests with this tag in the image queue; requests in
            // RestRequestManager's queue are untouched.
            sRequestQueue.cancelAll(tag);
        }
    }

    public static void clearCache() {
        if (sBitmapLruCache != null) {
            // Trimming to size 0 evicts every bitmap from memory; the disk cache is left as it is.
            sBitmapLruCache.trimToSize(0);
        }
    }

    public static void applyPortrait(NetworkImageView networkImageView, String requestUrl) {
        // Defaults are no background colour (0) and a grey placeholder that also serves as the
        // error image.
        applyPortrait(networkImageView, 0, R.drawable.bg_default_grey, requestUrl);
    }

    public static void applyPortrait(NetworkImageView networkImageView, int defaultImageResid, String requestUrl) {
        applyPortrait(networkImageView, 0, defaultImageResid, requestUrl);
    }

    public static void applyPortrait(NetworkImageView networkImageView, int bgColorId, int defaultImageResid, String requestUrl) {
        applyPortrait(networkImageView, bgColorId, defaultImageResid, defaultImageResid, requestUrl);
    }

    /**
     * A bgColorId of 0 clears any background instead of naming a colour resource. If the loader
     * cannot be built, the default and error ids and the URL are not applied, and the view keeps
     * its current image.
     */
    public static void applyPortrait(NetworkImageView networkImageView, int bgColorId, int defaultImageResid, int errorImageResid, String requestUrl) {
        if (networkImageView != null) {
            if (bgColorId != 0) {
                networkImageView.setBackgroundColor(ContextCompat.getColor(networkImageView.getContext(), bgColorId));
            } else {
                networkImageView.setBackgroundDrawable(null);
            }
            ImageLoader imageLoader = getImageLoader();
            if (imageLoader != null) {
                networkImageView.setDefaultImageResId(defaultImageResid);
                networkImageView.setErrorImageResId(errorImageResid);
                networkImageView.setImageUrl(requestUrl, imageLoader);
            }
        }
    }

    public static void cache(String requestUrl) {
        ImageLoader imageLoader = getImageLoader();
        if (imageLoader != null) {
            // A null listener means the request only warms the caches, and no one is told the
            // result.
            imageLoader.get(requestUrl, null);
        }
    }

    public static Bitmap fromCache(String requestUrl) {
        ImageLoader imageLoader = getImageLoader();
        return imageLoader == null ? null : imageLoader.fromCacheOnly(requestUrl);
    }

    public static byte[] fromDiskCache(String requestUrl) {
        // The key is the URL with the ignored parameters removed, the same way the loader keys it.
        // The list is only set by getImageLoader, so that method must have run for the keys to
        // match.
        String cacheKey = Utils.ignoreCacheUrlParams(requestUrl, sIgnoreUrlCacheKeyParameters);
        // Reads the cache of RestRequestManager's queue, not the image queue built here, and
        // returns the raw cached bytes or null when there is no entry.
        Cache.Entry entry = RestRequestManager.mRequestQueue.getCache().get(cacheKey);
        return entry == null ? null : entry.data;
    }
}
