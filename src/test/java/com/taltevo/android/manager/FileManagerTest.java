/*
 * Fills every cache location FileManager reports, plus the plain cache dir and a web app file,
 * then clears the cache from the settings storage screen. It checks that the success toast
 * appears, that every cache file is gone and that the web app file is still there.
 */
package com.taltevo.android.manager;

import android.app.Activity;
import android.content.Context;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.fragment.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** Settings, storage, "clear cache": the cached pictures, temp files and crash logs go; the offline web apps stay. */
    @Test
    public void clearCacheFromSettings() throws Exception {
        // Starts the server and the app for the account with this phone number.
        server = AppStart.start("13900000028");
        AppStart.logOn("13900000028");
        Activity main = AppStart.showNext();
        Context context = RuntimeEnvironment.getApplication();
        // The paths come from FileManager's own helpers, so the test keeps following them if those
        // locations change.
        File picture = FileManager.getCachePicFile(context, "http://pictures/banner.jpg");
        File temp = FileManager.getTempFile(context, "upload.tmp");
        File crash = new File(FileManager.getCrashFileDir(context), "crash_1.log");
        File cached = new File(context.getCacheDir(), "volley-entry");
        File webApp = new File(FileManager.getWebFileDir(context), "biz/index.html");
        // The web app file sits in a subfolder that must exist before it is written.
        webApp.getParentFile().mkdirs();
        for (File f : new File[]{picture, temp, crash, cached, webApp}) {
            Files.write(f.toPath(), new byte[]{1});
        }
        // Drops the record of earlier started activities, so the next showNext calls return the
        // settings screen and then the storage screen.
        AppStart.forgetStarted();
        SettingsFragment.actionActivity(main, (byte) 0, (byte) 0);
        AppStart.showNext().findViewById(R.id.layout_storage).performClick();
        Activity storage = AppStart.showNext();

        storage.findViewById(R.id.layout_clear_cache).performClick();
        // Waits for any toast at all, then checks its text, since the clearing finishes
        // asynchronously.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(storage.getString(R.string.toast_clear_catch_success), ShadowToast.getTextOfLatestToast());
        for (File f : new File[]{picture, temp, crash, cached}) {
            // The file path is the failure message, which names the file that survived.
            assertFalse(f.getPath(), f.exists());
        }
        assertTrue(webApp.exists());
    }
}
