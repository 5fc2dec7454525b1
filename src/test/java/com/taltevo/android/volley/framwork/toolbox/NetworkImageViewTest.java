/*
 * Uploads a 300 by 200 PNG to the test server and loads it into a NetworkImageView capped at 150
 * by 150. It then checks both the decoded size and the cache key. The ImageLoader shares the app's
 * request queue but gets its own LRU cache, so anything cached comes from this load alone.
 */
package com.taltevo.android.volley.framwork.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.taltevo.android.imageloader.BitmapLruCache;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import standin.server.StandInServer;
import standin.server.Uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** An image from the content server shown by NetworkImageView, decoded within its max size. */
@RunWith(RobolectricTestRunner.class)
public class NetworkImageViewTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheImageAndCachesItWithoutIgnoredParams() throws Exception {
        server = StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Scaled to fit 150 by 150, the wider side, 300 wide, comes out 150 wide, as the width
        // check asserts.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uploads uploads = server.part(Uploads.class);
        String url = uploads.urlOf(uploads.store("image", "a.png", png.toByteArray(), 0));

        // 4 << 20 gives the cache 4 MiB.
        ImageLoader loader = new ImageLoader(RestRequestManager.mRequestQueue, new BitmapLruCache(4 << 20));
        // Dropping the token parameter from cache keys lets a URL with another token hit the same
        // entry, which fromCacheOnly checks below.
        loader.setIgnoreCacheUrlParams(Collections.singletonList("token"));
        NetworkImageView view = new NetworkImageView(context);
        view.setImageMaxSize(150, 150);
        view.setImageUrl(url + "?token=one", loader);
        StandIn.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null);

        assertEquals(150, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        // Only the cache is asked here, so a non-null result means the entry stored under token
        // one serves token two.
        assertNotNull(loader.fromCacheOnly(url + "?token=two"));
    }
}
