package com.taltevo.android.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.VideoView;

import com.taltevo.android.R;
import com.taltevo.android.plugin.wifi.WifiConnectActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.router.Router;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.park.ParkTesting;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.launchad.LaunchAdDTO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch ad the server configures: preloaded after a start, shown at the next start as
 * the main screen does it, then opened or skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAdsTest {

    private StandInServer server;
    /**
     * Counts AdsCompletedEvent posts, but only in tests that register this object on the default
     * EventBus.
     */
    private int completed;

    @After
    public void stop() {
        // Runs after every test, including the one that never registered.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onAdsCompleted(AdsCompletedEvent event) {
        completed++;
    }

    @Test
    public void preloadedPoster_isOpened_thenSkipped() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        // Registered after logon, so only events from the ad steps below are counted.
        EventBus.getDefault().register(this);
        Application app = RuntimeEnvironment.getApplication();

        // first start: nothing to show yet; the main screen preloads the ad
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // On the first start nothing is stored yet, so no ad is returned.
        assertEquals(null, Ads.get(main));
        Router.open(app, "zl://internal/ads/preload");
        StandIn.runService("com.taltevo.android.kaitai.cshidai.service.adsPreload");
        // The preload ends when the ad's JSON is stored in local preferences under Ads.REALM; the
        // later checks depend on this.
        StandIn.waitFor(() -> !LocalPreferences.getString(app, Ads.REALM, "").isEmpty());

        // next start: the main screen shows the ad; a tap on the poster opens its target
        Activity poster = showAd(main);
        // A BitmapDrawable shows that the poster image was set on the view.
        assertTrue(((ImageView) poster.findViewById(R.id.img_poster)).getDrawable() instanceof BitmapDrawable);
        ParkTesting.tap(poster.findViewById(R.id.img_poster));
        // Tapping the poster starts the ad's target screen and finishes the poster, which counts
        // as the first completion.
        assertTrue(ParkTesting.showNext() instanceof WifiConnectActivity);
        assertTrue(poster.isFinishing());
        assertEquals(1, completed);

        // the start after: skipped
        Activity again = showAd(main);
        // Taps the countdown's skip label, the same text showAd waits for.
        ParkTesting.tap(ParkTesting.waitForText(again, "秒跳过"));
        assertTrue(again.isFinishing());
        // Skipping ends with RESULT_OK and a second completion.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(2, completed);
    }

    @Test
    public void adWithoutQuery_isShownAsOftenAsTheDayAllows() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        Application app = RuntimeEnvironment.getApplication();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        Router.open(app, "zl://internal/ads/preload");
        StandIn.runService("com.taltevo.android.kaitai.cshidai.service.adsPreload");
        StandIn.waitFor(() -> !LocalPreferences.getString(app, Ads.REALM, "").isEmpty());
        // the ad's address has no query
        LaunchAdDTO ad = GsonHelper.fromJson(LocalPreferences.getString(app, Ads.REALM, ""), LaunchAdDTO.class);
        ad.setContentUrl(ad.getContentUrl().split("\\?")[0]);
        // Stores the changed ad back so the Ads.get calls below read it.
        Ads.saveAds(app, ad);

        // the server allows 3 shows a day
        for (int start = 0; start < 3; start++) {
            // Each Ads.get counts as one show, so three calls return the ad and the fourth returns
            // null.
            assertNotNull(Ads.get(main));
        }
        assertEquals(null, Ads.get(main));
    }

    @Test
    public void videoAd_leftRightAfterItIsReady() throws Exception {
        server = ParkTesting.start();
        EventBus.getDefault().register(this);
        // A video ad opened with a local file, a timeout of 3 and skipping allowed; no server ad
        // is needed.
        ActivityController<VideoAdsActivity> controller = Robolectric.buildActivity(VideoAdsActivity.class,
                new Intent().putExtra("url", "file:///ad.mp4").putExtra("timeout", 3).putExtra("supportSkip", true)).setup();
        VideoAdsActivity video = controller.get();
        // Fires the prepared callback by hand, so the video counts as ready.
        shadowOf((VideoView) video.findViewById(R.id.videoview)).getOnPreparedListener().onPrepared(null);

        video.onBackPressed();
        controller.pause().stop().destroy();
        // Runs the main looper's tasks due within 200 ms after the teardown, so anything the
        // activity posted has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
        // Leaving with back gives RESULT_CANCELED and still posts one completion.
        assertEquals(1, completed);
    }

    /**
     * Gets the ad, opens its route, expects the poster screen, and waits for the skip countdown's
     * text before returning it.
     */
    private static Activity showAd(Activity main) {
        AdsRepo ad = Ads.get(main);
        assertNotNull(ad);
        Router.open(ad.route);
        Activity poster = ParkTesting.showNext();
        assertTrue(poster instanceof PosterAdsActivity);
        ParkTesting.waitForText(poster, "秒跳过");
        return poster;
    }
}
