/*
 * Tests the first launch when the app has guide images. addGuidePages writes a zip of PNG pages
 * under assets/guidance and adds it as an asset path so the app can find them. Launching then
 * finishes the logon screen, shows the guide, and clears the first-open flag. Reaching the last
 * page reveals the sign-in form, and signing in there logs on and starts the main screen.
 */
package com.taltevo.android.vendor.main;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On the first open, with guide pages in assets/guidance, the guide comes first; its last page logs on. */
@RunWith(RobolectricTestRunner.class)
public class AppGuidanceActivityTest {

    private static final String PHONE = "13900000038";

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void guidePagesThenLogOn() throws Exception {
        server = AppStart.start(PHONE);
        // The pages must be in the assets before launch, because the launch is what turns to the
        // guide.
        addGuidePages(2);
        Activity logon = AppStart.launch();
        assertTrue(logon.isFinishing());
        Activity guide = AppStart.showNext();
        assertEquals(AppGuidanceActivity.class, guide.getClass());
        // The default of true means a missing flag reads as a first open, so a false value proves
        // the flag was written.
        assertFalse(LocalPreferences.getBoolean(guide, "pref_key_first_time_open", true));

        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.layout_options).getVisibility());
        pager.setCurrentItem(1);
        // Changing the page changes the options only after the main looper runs, so 300 ms of
        // looper time is idled before checking that they show on the last of the two pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.layout_options).getVisibility());

        AppStart.type(guide, R.id.et_phone, PHONE);
        AppStart.type(guide, R.id.et_password, AppStart.PASSWORD);
        guide.findViewById(R.id.btn_sign_in).performClick();
        StandIn.waitFor(guide::isFinishing);
        assertTrue(LocalPreferences.isLoggedIn(guide));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Puts pages into the app's assets/guidance, as a build with guide images has them. */
    private static void addGuidePages(int count) throws Exception {
        File apk = File.createTempFile("guidance", ".zip");
        // The zip stays on disk for the rest of the run because the asset manager reads it from
        // that path.
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (int i = 1; i <= count; i++) {
                zip.putNextEntry(new ZipEntry("assets/guidance/page" + i + ".png"));
                // Each page is a blank 36×64 ARGB bitmap written as PNG at quality 100 straight
                // into the open zip entry.
                Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
                zip.closeEntry();
            }
        }
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // addAssetPath is a hidden AssetManager method, so it is called through reflection. The
        // zip is read like an APK, so entries must sit under assets/.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
    }
}
