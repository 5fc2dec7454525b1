/*
 * Tests how MyWebView's WebViewClient treats links in a page. Each test calls annOpensTheStation
 * to start a ForumTesting server, log Ann on and open station.html, then passes URLs to
 * shouldOverrideUrlLoading and checks what the web view loads, which dialog shows or which
 * activity starts. An OAuth2 authorize link ends in a load of the redirect URI carrying a code the
 * server recorded for Ann, for demo-app at once and for survey-app after the dialog is accepted.
 * Declining issues no code and loads nothing. Phone, mail and file links start other activities
 * and leave the loaded page unchanged.
 */
package com.taltevo.android.browser.oauth;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebViewClient;

import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

import standin.server.StandInServer;
import standin.server.WebEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page in the app sends the user to an app's OAuth2 authorization (a trusted app gets the code at
 * once, another one after the user agreed) or to a trusted app's service page.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlIntercepterTest {

    /**
     * Set by annOpensTheStation and stopped after every test.
     */
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void authorizationAndServiceLinksInAPage() throws Exception {
        MyWebView webView = annOpensTheStation();
        String base = server.getBaseUrl();
        ShadowWebView web = shadowOf(webView);
        WebViewClient client = web.getWebViewClient();
        long ann = SocialTesting.uid(server, ForumTesting.ANN);
        // Carries state s1 and the URL-encoded redirect; the client id is appended per call.
        // code() later checks that s1 comes back.
        String authorize = base + "/oauth2/authorize?response_type=code&state=s1&redirect_uri="
                + URLEncoder.encode(base + "/web/callback.html", "UTF-8") + "&client_id=";

        // true means the client takes the link. The redirect then loads with a code the server
        // maps to Ann's uid.
        assertTrue(client.shouldOverrideUrlLoading(webView, authorize + "demo-app"));
        StandIn.waitFor(() -> web.getLastLoadedUrl() != null && web.getLastLoadedUrl().startsWith(base + "/web/callback.html?code="));
        assertEquals(ann, (long) server.part(WebEndpoints.class).authorizationCodes.get(code(web.getLastLoadedUrl())));

        assertTrue(client.shouldOverrideUrlLoading(webView, authorize + "survey-app"));
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Saved before accepting, so the wait can see the load change after the positive button.
        String first = web.getLastLoadedUrl();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> !web.getLastLoadedUrl().equals(first));
        assertEquals(ann, (long) server.part(WebEndpoints.class).authorizationCodes.get(code(web.getLastLoadedUrl())));

        // A service link for demo-app with uri orders must end in service.html with the same uri.
        assertTrue(client.shouldOverrideUrlLoading(webView, base + "/oauth2/service?appKey=demo-app&type=order&uri=orders"));
        StandIn.waitFor(() -> web.getLastLoadedUrl().equals(base + "/web/service.html?uri=orders"));
    }

    @Test
    public void declinedAuthorization_givesNoCode_andPhoneMailAndFilesLeaveThePage() throws Exception {
        MyWebView webView = annOpensTheStation();
        String base = server.getBaseUrl();
        ShadowWebView web = shadowOf(webView);
        WebViewClient client = web.getWebViewClient();
        // Remembered so the checks below can show that nothing new was loaded.
        String page = web.getLastLoadedUrl();

        // No state parameter here, so code() is not used for this link.
        assertTrue(client.shouldOverrideUrlLoading(webView, base + "/oauth2/authorize?response_type=code&redirect_uri="
                + URLEncoder.encode(base + "/web/callback.html", "UTF-8") + "&client_id=survey-app"));
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets posted work after the negative click run before checking that no code exists and
        // the page is unchanged.
        AppStart.idle();
        assertTrue(server.part(WebEndpoints.class).authorizationCodes.isEmpty());
        assertEquals(page, web.getLastLoadedUrl());

        AppStart.forgetStarted();
        // Each pair is a link and the intent action it must start: tel gives VIEW, mailto gives
        // CHOOSER and an apk file gives VIEW.
        String[][] links = {{"tel:10086", Intent.ACTION_VIEW}, {"mailto:desk@example.org", Intent.ACTION_CHOOSER},
                {base + "/files/app-release.apk", Intent.ACTION_VIEW}};
        for (String[] link : links) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link[0]));
            assertEquals(link[1], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        }
        assertEquals(page, web.getLastLoadedUrl());
    }

    @Test
    public void aFileNoAppCanOpen_leavesThePageAsItIs() throws Exception {
        MyWebView webView = annOpensTheStation();
        String base = server.getBaseUrl();
        ShadowWebView web = shadowOf(webView);
        String page = web.getLastLoadedUrl();

        // no app on the phone opens .docx files
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, base + "/files/minutes.docx"));
        assertEquals(page, web.getLastLoadedUrl());
    }

    /** Ann logs on and opens the stand-in's station page in the app's browser. */
    private MyWebView annOpensTheStation() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);
        String base = server.getBaseUrl();
        MyWebView webView = SocialTesting.find(SocialTesting.open("zl://browser/i?url=" + base + "/web/station.html"), MyWebView.class);
        return webView;
    }

    /**
     * Fails with the URL as message unless a code is present and state s1 was echoed back.
     */
    private static String code(String url) {
        String code = android.net.Uri.parse(url).getQueryParameter("code");
        assertTrue(url, code != null && "s1".equals(android.net.Uri.parse(url).getQueryParameter("state")));
        return code;
    }
}
