package com.taltevo.android.plugin.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.vendor.modual.park.ParkTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The park's Wi-Fi: connecting on a Wi-Fi that is not the park's registers and logs the user on; a pull logs off. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void connect_thenPullToLogOff() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        // the phone is on a Wi-Fi the park does not know
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Activity connect = ParkTesting.item("Wi-Fi");
        // the note names the park's networks, not the one the phone is on
        ParkTesting.waitForText(connect, "园区WiFi：【TechPark-Free】");

        Activity connected = ParkTesting.showNext();
        assertTrue(connected instanceof WifiConnectSuccessActivity);
        // titled with the item, not the account
        assertEquals("Wi-Fi", ((WifiConnectSuccessActivity) connected).getSupportActionBar().getTitle().toString());
        ParkTesting.waitForText(connected, "下拉断开WiFi");
        pullDown(connected.findViewById(R.id.id_pull_anim));
        ParkTesting.waitForText(connected, "您已成功下线");
    }

    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 140, 220, 320, 420};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 200, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, ys[ys.length - 1], 0));
        ParkTesting.idle();
    }
}
