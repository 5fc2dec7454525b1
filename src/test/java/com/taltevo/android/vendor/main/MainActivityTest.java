package com.taltevo.android.vendor.main;

import android.app.Activity;

import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void tabs() throws Exception {
        server = AppStart.start("13900000009");
        AppStart.logOn("13900000009");
        Activity main = AppStart.showNext();
        assertTrue(main instanceof MainActivity);
        StandIn.waitFor(() -> ((MainActivity) main).getMainFragment() != null);
        for (int i = 0; i < 100; i++) { AppStart.idle(); Thread.sleep(20); org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);}
        for (String l : server.logLines()) System.out.println("LOG " + l);
    }
}
