package com.taltevo.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.browser.features.Bridge;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.sdk.widget.dialog.ShareActivity;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a topic to a WeChat chat through the WeChat SDK: WeChat is installed (a package with the
 * signature and API level the SDK checks), gets the SDK's request, and answers through the app's
 * WXEntryActivity; the topic's page then tells the server about the share.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Serves as the package name of the fake install, as the expected target of the SDK's request
     * and as the sender named in the reply.
     */
    private static final String WECHAT = "com.tencent.mm";

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** WeChat on the phone, signed with the key the SDK knows it by. */
    private static void installWeChat() throws Exception {
        // Reads the SDK's private signature constant by reflection, so the fake package carries
        // exactly the value the SDK compares against; this depends on that internal class and
        // field keeping their names.
        Field key = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        key.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        wechat.signatures = new Signature[]{new Signature((String) key.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = WECHAT;
        wechat.applicationInfo.metaData = new Bundle();
        // Gives the installed WeChat the same open-SDK level as the library, so the SDK's version
        // check passes.
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** What WeChat sends back: the response and the SDK's message fields with their checksum. */
    private static Intent answer(BaseResp resp) {
        Bundle extras = new Bundle();
        // The response writes its own fields into the extras, and WXEntryActivity later rebuilds
        // the response from them.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, WECHAT));
    }

    @Test
    public void shareATopicToAWeChatChat() throws Exception {
        server = ForumTesting.start();
        // The topic is posted by one test user and viewed by another after logOn, so the share is
        // of someone else's topic.
        long id = ForumTesting.post(server, ForumTesting.ANN, "subject", "电梯维修通知", "content", "明天停梯");
        ForumTesting.logOn(server, ForumTesting.BOB);
        installWeChat();
        Activity detail = SocialTesting.open("zl://post/d?forumId=1&topicId=" + id);
        // Waiting for the content ensures the topic has loaded before its menu is used.
        SocialTesting.waitForText(detail, "明天停梯");

        shadowOf(detail).clickMenuItem(R.id.menu_more);
        ForumTesting.chooseInDialog(detail.getString(R.string.dialog_share_to_wechat));
        // The app shows its ShareActivity first; the intent that the SDK started towards WeChat is
        // read separately afterwards.
        Activity share = AppStart.showNext();
        assertTrue(share instanceof ShareActivity);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WECHAT, request.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(request.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("明天停梯", req.message.description);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // Copying the transaction ties the reply to the request the SDK sent.
        resp.transaction = req.transaction;
        Activity entry = AppStart.show(answer(resp));
        assertTrue(entry.isFinishing());
        assertTrue(share.isFinishing());
        // The share notification runs as a service, so it is run explicitly before the server is
        // checked; for a topic id of 42 the recorded shareData is {"postId":42}.
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.share_notify");
        assertEquals("{\"postId\":" + id + "}", server.part(CoreEndpoints.class).shares.get(0).get("shareData"));
    }

    @Test
    public void aPageSharesItsLinkToWeChatMoments() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.BOB);
        installWeChat();
        String url = server.getBaseUrl() + "/web/station.html";
        Activity page = SocialTesting.open("zl://browser/i?url=" + url);
        MyWebView webView = SocialTesting.find(page, MyWebView.class);
        ShadowWebView web = shadowOf(webView);
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand before the
        // page's bridge is invoked with callback id 7.
        web.getWebViewClient().onPageFinished(webView, url);
        ((Bridge) web.getJavascriptInterface(MyWebView.JS_NAMESPACE)).invoke("share", "share",
                "{\"cbId\":7,\"arg\":{\"title\":\"Station\",\"desc\":\"Open today\",\"link\":\"" + url + "\"}}");
        // The bridge call asks for a channel; picking Moments should yield the timeline scene.
        ForumTesting.chooseInDialog(page.getString(R.string.dialog_share_to_moments));
        AppStart.showNext();
        SendMessageToWX.Req req = new SendMessageToWX.Req(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;
        AppStart.show(answer(resp));
        // Waits until the page is called back with the same id 7, then checks that the result
        // names the wechatTimeline channel with status 0.
        StandIn.waitFor(() -> web.getLastEvaluatedJavascript().startsWith("taltevo$callback.on('7'"));
        assertTrue(web.getLastEvaluatedJavascript().contains("{\"channel\":\"wechatTimeline\",\"status\":0}"));
    }
}
