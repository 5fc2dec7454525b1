package com.taltevo.android.browser.ui;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.router.Router;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.ComboType;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.utils.Action2Router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The business station tab: its entry (the "biz" offline web app's page, signed for the user) is
 * served from the package the main screen's start unpacked. The build's tab list has no station
 * tab, so the test puts the tab's fragment on the main screen as a tab list naming it would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void stationTabShowsTheOfflineAppsPage() throws Exception {
        server = MainTesting.start();
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.offline_apps_upgrade");
        StandIn.waitFor(() -> !LocalPreferences.getString(RuntimeEnvironment.getApplication(), "biz", "").isEmpty());

        WebViewFragment station = (WebViewFragment) ComboType.STATION.getNewInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, station).commitNow();
        MyWebView webView = station.getWebView();
        ShadowWebView web = shadowOf(webView);
        StandIn.waitFor(() -> web.getLastLoadedUrl() != null);
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/nar/biz/index.html?id=") && url.contains("signature="));

        // the web view asks the app for the page before the network
        WebResourceResponse page = web.getWebViewClient().shouldInterceptRequest(webView, request(url));
        assertTrue(read(page.getData()).contains("Business station (offline)"));
    }

    /**
     * The launchpad's offline web app item (OFFLINE_WEBAPP, its realm and entry page): the app
     * brings the realm's package and opens the entry, served from the unpacked files.
     */
    @Test
    public void offlineWebAppItemOpensItsPage() throws Exception {
        server = MainTesting.start();
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        AppStart.forgetStarted();
        String entry = server.getBaseUrl() + "/nar/repair/index.html";
        AppStart.tapItem(main, "Repairs");
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.offline_apps_upgrade");
        StandIn.waitFor(() -> !LocalPreferences.getString(main, "repair", "").isEmpty());

        MyWebView webView = ((WebViewActivity) AppStart.showNext()).mWebViewFragment.getWebView();
        ShadowWebView web = shadowOf(webView);
        assertEquals(entry, web.getLastLoadedUrl());
        WebResourceResponse page = web.getWebViewClient().shouldInterceptRequest(webView, request(entry));
        assertTrue(read(page.getData()).contains("Repair requests (offline)"));
    }

    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
