package com.taltevo.android.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.taltevo.android.browser.features.Bridge;
import com.taltevo.android.browser.ui.WebViewActivity;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.support.qrcode.CaptureActivity;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.idata.ScannerInerface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The JS bridge of a page the stand-in serves. Robolectric's WebView runs no JavaScript, so the
 * test does what the WebView and the page's script would: it reports the page finished (the app
 * then injects its script), calls the app's bridge object (window.taltevoAndroidBridge.invoke, as
 * the injected taltevo.NAME.METHOD functions do) and reads the callback the app evaluates.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private StandInServer server;
    private MyWebView webView;
    private Bridge bridge;
    private int callbackId;

    @After
    public void stop() {
        server.stop();
    }

    /** Calls taltevo.FEATURE.METHOD(arg) and waits for the JS the app answers with. */
    private String call(String feature, String method, String arg) {
        int id = ++callbackId;
        bridge.invoke(feature, method, "{\"cbId\":" + id + ",\"arg\":" + arg + "}");
        ShadowWebView web = shadowOf(webView);
        StandIn.waitFor(() -> web.getLastEvaluatedJavascript() != null
                && web.getLastEvaluatedJavascript().startsWith("taltevo$callback.on('" + id + "'"));
        return web.getLastEvaluatedJavascript();
    }

    @Test
    public void pageCallsTheAppsJsApis() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);
        String url = server.getBaseUrl() + "/web/bridge.html";
        WebViewActivity page = (WebViewActivity) SocialTesting.open("zl://browser/i?url=" + url);
        webView = SocialTesting.find(page, MyWebView.class);
        ShadowWebView web = shadowOf(webView);
        web.getWebViewClient().onPageFinished(webView, url);
        assertTrue(web.getLastEvaluatedJavascript().contains("taltevo.track={track:function"));
        assertTrue(web.getLastEvaluatedJavascript().endsWith("window.onTaltevoReady();}"));
        bridge = (Bridge) web.getJavascriptInterface(MyWebView.JS_NAMESPACE);

        assertTrue(call("track", "track", "{}").contains("\"platform\":\"Android\""));
        assertTrue(call("user", "currentCommunity", "{}").contains("\"communityId\":1001"));
        assertTrue(call("payment", "checkPaymentPlatform", "{}").contains("paymentPlatform"));
        assertTrue(call("pos", "pos", "{\"vendorId\":2,\"actions\":[],\"params\":[]}").contains("\"status\":-1"));
        assertTrue(call("nothing", "there", "{}").contains("\"status\":-1"));
        assertTrue(call("launcher", "launcher", "{\"externalUrl\":\"nowhere:x\"}").contains("\"status\":-1"));

        LocationManager locations = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(113.94);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        assertTrue(call("location", "getLocation", "{}").contains("\"latitude\":22.54"));

        bridge.invoke("idata", "execute", "{\"cbId\":0,\"arg\":{\"method\":\"open\"}}");
        assertEquals(Boolean.TRUE, ScannerInerface.getInstance(page).settings.get("open"));

        AppStart.forgetStarted();
        bridge.invoke("message", "msgTo", "{\"cbId\":0,\"arg\":{\"id\":" + SocialTesting.uid(server, ForumTesting.BOB) + "}}");
        assertEquals(ConversationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        bridge.invoke("internal", "router", "{\"cbId\":0,\"arg\":{\"route\":\"zl://browser/i?url=" + url + "\"}}");
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A call that needs another screen: the scanner opens for a result, the page gets the code.
        ShadowActivity shadow = shadowOf((Activity) page);
        while (shadow.getNextStartedActivityForResult() != null) {
            AppStart.idle();
        }
        int id = ++callbackId;
        bridge.invoke("scan", "qrParse", "{\"cbId\":" + id + ",\"arg\":{}}");
        StandIn.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scanner = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadow.receiveResult(scanner.intent, Activity.RESULT_OK, new Intent()
                .putExtra(CaptureActivity.KEY_RESULT_QR_SCAN, true)
                .putExtra(CaptureActivity.KEY_RESULT_QR_DATA, "ABC-123")
                .putExtra(CaptureActivity.KEY_RESULT_DATA_TYPE, 2));
        StandIn.waitFor(() -> web.getLastEvaluatedJavascript().startsWith("taltevo$callback.on('" + id + "'"));
        assertTrue(web.getLastEvaluatedJavascript().contains("\"qrData\":\"ABC-123\""));

        bridge.invoke("webview", "closeWindow", "{\"cbId\":0,\"arg\":{}}");
        assertTrue(page.isFinishing());
    }
}
