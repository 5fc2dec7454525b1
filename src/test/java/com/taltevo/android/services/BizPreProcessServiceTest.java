/*
 * Runs two background actions after a logged-on start. First biz_preprocess must store a business
 * entry URL and its realm in LocalPreferences. Then offline_apps_upgrade must unpack that realm's
 * web app under FileManager's web folder and record its version under the realm's name.
 */
package com.taltevo.android.services;

import android.content.Context;

import com.taltevo.android.manager.FileManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BizPreProcessServiceTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The main screen's start pre-loads the business entry (signed for the user) and its realm, and
     * brings the offline web app of the realm: the stand-in's zip unpacked in the web folder.
     */
    @Test
    public void businessEntrySignedAndOfflineAppUnpacked() throws Exception {
        server = AppStart.start("13900000026");
        AppStart.logOn("13900000026");
        AppStart.showNext();
        Context context = RuntimeEnvironment.getApplication();

        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.biz_preprocess");
        String entry = LocalPreferences.getString(context, BizPreProcessService.KEY_BIZ_ENTRY_CACHE, "");
        // The entry must be the server's /nar/biz/index.html with an id and appKey biz-station,
        // and contain no "#sign". The entry is passed as the message, so a failure prints it.
        assertTrue(entry, entry.startsWith(server.getBaseUrl() + "/nar/biz/index.html?id=")
                && entry.contains("&appKey=biz-station&") && !entry.contains("#sign"));
        assertEquals("biz", LocalPreferences.getString(context, BizPreProcessService.KEY_BIZ_REALM, ""));

        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.offline_apps_upgrade");
        File page = new File(FileManager.getWebFileDir(context), "biz/index.html");
        // The version preference is filled only when the upgrade has run, so the test waits on it
        // before reading the unpacked page.
        StandIn.waitFor(() -> !LocalPreferences.getString(context, "biz", "").isEmpty());
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("Business station (offline)"));
        // The version is stored as JSON with major, minor and revision fields, here 1.0.2.
        assertEquals("{\"major\":1,\"minor\":0,\"revision\":2}", LocalPreferences.getString(context, "biz", ""));
    }
}
