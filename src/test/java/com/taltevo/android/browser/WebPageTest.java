/*
 * Drives the app's JavaScript bridge without a JavaScript engine. Each test opens a page served by
 * a StandInServer in WebViewActivity and fires onPageFinished by hand so the app evaluates its
 * injected script. It then calls the Bridge object directly, as the injected page functions would.
 * invoke wraps each call in a JSON envelope with a fresh callback id, and answer polls until the
 * WebView's last evaluated script is the callback for that id. The fields webView, bridge and
 * callbackId are shared state set by openPage, so openPage must run before invoke or answer, and a
 * second openPage points them at the newer page.
 */
package com.taltevo.android.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.Menu;

import com.taltevo.android.browser.features.Bridge;
import com.taltevo.android.browser.ui.WebViewActivity;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.gallery.picturepicker.PicturePickerWithoutCrop;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.server.GroupEndpoints;
import standin.server.StandInServer;
import standin.server.Uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /**
     * Started inside each test, not in a setup method; stop() stops it after every test.
     */
    private StandInServer server;
    /**
     * Web view of the most recently opened page; answer reads only this view's last evaluated
     * script.
     */
    private MyWebView webView;
    private Bridge bridge;
    /**
     * Pre-incremented before use, so the first id invoke hands out is 1. The direct bridge.invoke
     * calls below pass cbId 0 where no answer is read.
     */
    private int callbackId;

    @After
    public void stop() {
        server.stop();
    }

    /** Calls taltevo.FEATURE.METHOD(arg) and waits for the JS the app answers with. */
    private String call(String feature, String method, String arg) {
        // Blocks until the callback for this very call arrives, so it fits only methods that
        // answer without another screen or a user action.
        return answer(invoke(feature, method, arg));
    }

    /** Opens the stand-in's bridge page in the app; the page has finished loading. */
    private WebViewActivity openPage() {
        // The same URL goes into the router link and into onPageFinished, so the app sees the page
        // it asked for finish.
        String url = server.getBaseUrl() + "/web/bridge.html";
        WebViewActivity page = (WebViewActivity) SocialTesting.open("zl://browser/i?url=" + url);
        webView = SocialTesting.find(page, MyWebView.class);
        ShadowWebView web = shadowOf(webView);
        // Robolectric's WebView loads nothing, so the finished-page event is raised by hand. The
        // two assertions then check that the script the app evaluates in response defines the
        // track feature and ends by calling window.onTaltevoReady.
        web.getWebViewClient().onPageFinished(webView, url);
        assertTrue(web.getLastEvaluatedJavascript().contains("taltevo.track={track:function"));
        assertTrue(web.getLastEvaluatedJavascript().endsWith("window.onTaltevoReady();}"));
        // The bridge is the object registered as a JavaScript interface under
        // MyWebView.JS_NAMESPACE; invoke calls it directly.
        bridge = (Bridge) web.getJavascriptInterface(MyWebView.JS_NAMESPACE);
        return page;
    }

    /** Calls taltevo.FEATURE.METHOD(arg) with a callback the app answers later; returns its id. */
    private int invoke(String feature, String method, String arg) {
        // Example: after two earlier calls callbackId is 2, so this call gets id 3 and sends
        // {"cbId":3,"arg":...}. arg is pasted in as raw JSON, so callers pass an object literal,
        // not a quoted string.
        int id = ++callbackId;
        bridge.invoke(feature, method, "{\"cbId\":" + id + ",\"arg\":" + arg + "}");
        return id;
    }

    /**
     * Only the last evaluated script is checked, and the id is matched with its closing quote. So
     * id 1 matches taltevo$callback.on('1' but not taltevo$callback.on('12'. The whole script is
     * returned for the caller to search.
     */
    private String answer(int id) {
        ShadowWebView web = shadowOf(webView);
        StandIn.waitFor(() -> web.getLastEvaluatedJavascript().startsWith("taltevo$callback.on('" + id + "'"));
        return web.getLastEvaluatedJavascript();
    }

    @Test
    public void pageCallsTheAppsJsApis() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);
        String url = server.getBaseUrl() + "/web/bridge.html";
        WebViewActivity page = openPage();
        ShadowWebView web = shadowOf(webView);

        assertTrue(call("track", "track", "{}").contains("\"platform\":\"Android\""));
        assertTrue(call("user", "currentCommunity", "{}").contains("\"communityId\":1001"));
        assertTrue(call("payment", "checkPaymentPlatform", "{}").contains("paymentPlatform"));
        // A pos call with vendor 2 and empty actions answers status -1.
        assertTrue(call("pos", "pos", "{\"vendorId\":2,\"actions\":[],\"params\":[]}").contains("\"status\":-1"));
        // An unknown feature still gets a callback, with status -1; without it answer would keep
        // waiting.
        assertTrue(call("nothing", "there", "{}").contains("\"status\":-1"));
        // A launcher link whose scheme no activity resolves answers status -1.
        assertTrue(call("launcher", "launcher", "{\"externalUrl\":\"nowhere:x\"}").contains("\"status\":-1"));
        // a map app on the phone opens its link
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "org.example.maps";
        maps.activityInfo.name = "org.example.maps.Main";
        // Registering a resolver for VIEW on this exact geo URI makes the same launcher call
        // answer status 0 and start an activity whose data is that URI.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:22.54,113.94")), maps);
        assertTrue(call("launcher", "launcher", "{\"externalUrl\":\"geo:22.54,113.94\"}").contains("\"status\":0"));
        // The start is polled with peek, which leaves it queued, and only then taken with
        // getNextStartedActivity.
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("geo:22.54,113.94", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // A GPS provider is enabled with a last known fix at 22.54,113.94 stamped now, and the
        // location answer must carry that latitude.
        LocationManager locations = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(113.94);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        assertTrue(call("location", "getLocation", "{}").contains("\"latitude\":22.54"));

        // idata answers nothing read here; its effect is checked through the scanner instance's
        // settings holding TRUE under open.
        bridge.invoke("idata", "execute", "{\"cbId\":0,\"arg\":{\"method\":\"open\"}}");
        assertEquals(Boolean.TRUE, ScannerInerface.getInstance(page).settings.get("open"));

        AppStart.forgetStarted();
        // msgTo gets Bob's uid as the server knows it, and must start ConversationActivity.
        bridge.invoke("message", "msgTo", "{\"cbId\":0,\"arg\":{\"id\":" + SocialTesting.uid(server, ForumTesting.BOB) + "}}");
        assertEquals(ConversationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        bridge.invoke("internal", "router", "{\"cbId\":0,\"arg\":{\"route\":\"zl://browser/i?url=" + url + "\"}}");
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A call that needs another screen: the scanner opens for a result, the page gets the code.
        ShadowActivity shadow = shadowOf((Activity) page);
        // Each getNextStartedActivityForResult removes one recorded start. The loop therefore
        // empties the queue, so the peek after qrParse can only see the scanner.
        while (shadow.getNextStartedActivityForResult() != null) {
            AppStart.idle();
        }
        // Numbered like invoke, but the callback only comes after the scanner result is delivered,
        // so it is awaited after receiveResult, not right away.
        int id = ++callbackId;
        bridge.invoke("scan", "qrParse", "{\"cbId\":" + id + ",\"arg\":{}}");
        StandIn.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scanner = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // Result: scan flag true, data ABC-123, data type 2. The page's callback must then carry
        // qrData ABC-123.
        shadow.receiveResult(scanner.intent, Activity.RESULT_OK, new Intent()
                .putExtra(CaptureActivity.KEY_RESULT_QR_SCAN, true)
                .putExtra(CaptureActivity.KEY_RESULT_QR_DATA, "ABC-123")
                .putExtra(CaptureActivity.KEY_RESULT_DATA_TYPE, 2));
        StandIn.waitFor(() -> web.getLastEvaluatedJavascript().startsWith("taltevo$callback.on('" + id + "'"));
        assertTrue(web.getLastEvaluatedJavascript().contains("\"qrData\":\"ABC-123\""));

        // the page puts its own entries in the toolbar menu; a tap answers with the entry's index
        int menu = invoke("webview", "configMenuList", "{\"configs\":[{\"title\":\"Orders\"},{\"title\":\"Help\"}]}");
        AppStart.idle();
        Menu options = shadowOf((Activity) page).getOptionsMenu();
        assertEquals("Help", options.findItem(1).getTitle().toString());
        options.performIdentifierAction(1, 0);
        assertTrue(answer(menu).contains("\"index\":1"));

        // closeWindow is checked by the activity finishing, not by a callback.
        bridge.invoke("webview", "closeWindow", "{\"cbId\":0,\"arg\":{}}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void menuTapAnswersOnlyThePageItWasTappedIn() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);
        openPage();
        // Kept because the next openPage points webView and bridge at the new page.
        MyWebView below = webView;
        invoke("webview", "configMenuList", "{\"configs\":[{\"title\":\"Orders\"},{\"title\":\"Help\"}]}");
        WebViewActivity top = openPage();
        // This invoke goes to the top page's bridge, since openPage replaced the bridge field.
        int menu = invoke("webview", "configMenuList", "{\"configs\":[{\"title\":\"Share\"},{\"title\":\"Report\"}]}");
        AppStart.idle();
        // Taps item 1 (Report) in the top activity's menu.
        shadowOf((Activity) top).getOptionsMenu().performIdentifierAction(1, 0);
        assertTrue(answer(menu).contains("\"index\":1"));
        // the page below, with its own menu, is not told of the tap
        assertFalse(shadowOf(below).getLastEvaluatedJavascript().contains("\"index\""));
    }

    @Test
    public void pageTakesTheBackKey_uploadsAPicture_andJoinsAGroupChat() throws Exception {
        // Ada creates a private group named Neighbours, and its id is read from the server's JSON
        // answer.
        server = SocialTesting.start();
        long group = SocialTesting.call(server, SocialTesting.ADA, "/group/create", "privateFlag", "1", "clubType", "0",
                "joinPolicy", "0", "name", "Neighbours").get("id").getAsLong();
        // Ben logs on, so the page and its calls run as Ben.
        SocialTesting.logOn(SocialTesting.BEN);
        WebViewActivity page = openPage();

        // Once the page has claimed the back key, pressing back answers this callback and the
        // activity must not finish.
        int back = invoke("device", "onBackPressed", "{}");
        page.onBackPressed();
        answer(back);
        assertTrue(!page.isFinishing());

        ShadowActivity shadow = shadowOf((Activity) page);
        // Empties earlier for-result starts so the following peek sees only the picture picker.
        while (shadow.getNextStartedActivityForResult() != null) {
            AppStart.idle();
        }
        int pick = invoke("image", "pickImage", "{\"sourceType\":\"album\"}");
        StandIn.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(PicturePickerWithoutCrop.class.getName(), album.intent.getComponent().getClassName());
        // The picker answers with a file path in the result-path extra.
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("result-path", ForumTesting.picture("door.png")));
        String localId = answer(pick).replaceAll("(?s).*\"localId\":\"([^\"]+)\".*", "$1").replaceAll("\\\\+/", "/");
        assertTrue(localId, localId.startsWith("zl://resourceid/jsapi_"));
        String uploaded = answer(invoke("image", "uploadImage", "{\"localId\":\"" + localId + "\",\"isShowProgressTips\":0}"));
        // The newest upload is the last entry in the server's Uploads.files. Its name must appear
        // in the answer and start with jsapi_, and its owner must be Ben.
        Uploads.StoredFile file = server.part(Uploads.class).files.get(server.part(Uploads.class).files.size() - 1);
        assertTrue(uploaded, uploaded.contains("\"status\":0") && uploaded.contains(file.name) && file.name.startsWith("jsapi_"));
        assertEquals(SocialTesting.uid(server, SocialTesting.BEN), file.ownerId);

        // an invitation from someone outside the group: the server refuses, the page stays
        invoke("group", "joinInGroupChat", "{\"groupId\":" + group + ",\"inviterId\":" + SocialTesting.uid(server, SocialTesting.CAI) + "}");
        StandIn.waitFor(() -> "邀请人已不在群中".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!page.isFinishing());
        AppStart.forgetStarted();
        // With Ada, the group's creator, as inviter, the page finishes, Ben becomes a member and a
        // ConversationActivity starts.
        invoke("group", "joinInGroupChat", "{\"groupId\":" + group + ",\"inviterId\":" + SocialTesting.uid(server, SocialTesting.ADA) + "}");
        StandIn.waitFor(page::isFinishing);
        assertTrue(server.part(GroupEndpoints.class).memberIds(group).contains(SocialTesting.uid(server, SocialTesting.BEN)));
        assertEquals(ConversationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
