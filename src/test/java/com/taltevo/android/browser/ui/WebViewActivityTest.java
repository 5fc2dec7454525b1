/*
 * Tests WebViewActivity opened through router links. It covers an in-app page whose toolbar menu
 * copies its address to the clipboard and an outside link handed to the system browser. It also
 * covers the disclaimer that declareFlag pages ask to accept, and back navigation after a page
 * fails to load. Each test starts a ForumTesting server with Ann logged on, and stops it
 * afterwards.
 */
package com.taltevo.android.browser.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebResourceError;
import android.webkit.WebViewClient;

import com.taltevo.android.R;
import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.router.Router;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.SocialTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Web pages in the app (zl://browser/i) with the toolbar menu, and outside it (zl://browser/e). */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void openPageInTheApp_copyItsAddress_andAnOutsidePageInTheBrowser() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);
        String url = server.getBaseUrl() + "/web/station.html";
        WebViewActivity web = (WebViewActivity) SocialTesting.open("zl://browser/i?displayName=Station&url=" + url);

        // The fragment's web view must have loaded exactly the url parameter; displayName does not
        // change it.
        assertEquals(url, shadowOf(web.mWebViewFragment.getWebView()).getLastLoadedUrl());
        shadowOf(web).clickMenuItem(R.id.menu_more);
        // The more menu opens a dialog, and the copy_url choice puts the address in the first clip
        // item.
        ForumTesting.chooseInDialog(web.getString(R.string.copy_url));
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Router.open(web, "zl://browser/e?url=https://example.org/news");
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/news", outside.getDataString());
    }

    @Test
    public void outsidePageAsksToAcceptTheDisclaimerOnce_andGetsNoBridge() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);
        String outside = "https://example.org/news";
        WebViewActivity web = (WebViewActivity) SocialTesting.open("zl://browser/i?declareFlag=1&url=" + outside);
        // declareFlag=1 with an outside URL shows an AlertDialog that is accepted here.
        AlertDialog disclaimer = (AlertDialog) Screen.dialog();
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MyWebView view = web.mWebViewFragment.getWebView();
        shadowOf(view).getWebViewClient().onPageFinished(view, outside);
        // After the outside page finishes, no script is evaluated, so the page gets no bridge,
        // unlike the pages in WebPageTest.
        assertNull(shadowOf(view).getLastEvaluatedJavascript());
        web.finish();

        // Once the disclaimer was accepted, another outside URL shows no dialog, and neither does
        // a page on the test server.
        SocialTesting.open("zl://browser/i?declareFlag=1&url=" + outside + "?page=2");
        assertNull(Screen.dialog());
        SocialTesting.open("zl://browser/i?declareFlag=1&url=" + server.getBaseUrl() + "/web/station.html");
        assertNull(Screen.dialog());
    }

    @Test
    public void backOnAPageThatFailedToLoad_goesOnePageBack() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);
        String base = server.getBaseUrl() + "/web/";
        WebViewActivity web = (WebViewActivity) SocialTesting.open("zl://browser/i?url=" + base + "station.html");
        MyWebView view = web.mWebViewFragment.getWebView();
        ShadowWebView shadow = shadowOf(view);
        // History is station, news, news-7, and news-7 then starts and fails with a host lookup
        // error.
        for (String page : new String[]{"station.html", "news.html", "news-7.html"}) {
            shadow.pushEntryToHistory(base + page);
        }
        shadow.getWebViewClient().onPageStarted(view, base + "news-7.html", null);
        shadow.getWebViewClient().onReceivedError(view, WebViewFragmentTest.request(base + "news-7.html"), new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // The back button must land on news.html, one page back from the failed page.
        web.findViewById(R.id.btn_back).performClick();
        assertEquals(base + "news.html", view.getOriginalUrl());
    }
}
