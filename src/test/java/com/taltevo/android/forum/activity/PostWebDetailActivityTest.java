/*
 * Tests what happens when posts made with embedded app 21 are opened from the category list, and
 * tests the full-screen reader for long text. link() builds each post's embeddedJson, pointing its
 * content at a page served by the local server. Each test follows the launch intent, shows it,
 * finds the MyWebView and waits until its last loaded URL is that page. The last test double-taps
 * a long chat message and checks that a zoom step carries over to the next opening.
 */
package com.taltevo.android.forum.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.browser.ui.WebViewActivity;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading posts from the category list: a web post (link app 21 made in the web
 * editor, content type "create") opens the web detail page that loads the page; a link post opens
 * its URL in the in-app browser. Long text read full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PostWebDetailActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Pops the next launch recorded by the application shadow; each call consumes one launch.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * contentType picks how the post opens ("create" or "link"), content is an absolute URL under
     * the server's /web/ path, and a null rich is written by Gson as JSON null.
     */
    private String link(String type, String page, String title, String rich) {
        JsonObject link = new JsonObject();
        link.addProperty("contentType", type);
        link.addProperty("content", server.getBaseUrl() + "/web/" + page);
        link.addProperty("title", title);
        link.addProperty("richContent", rich);
        return link.toString();
    }

    @Test
    public void webPostAndLinkPostFromTheCategoryList() throws Exception {
        server = ForumTesting.start();
        ForumTesting.post(server, ForumTesting.ANN, "subject", "物业服务指南", "embeddedAppId", "21",
                "embeddedJson", link("create", "service.html", "物业服务指南", "<p>报修、缴费、投诉都在这里</p>"));
        ForumTesting.post(server, ForumTesting.ANN, "subject", "小区超市上线", "embeddedAppId", "21",
                "embeddedJson", link("link", "shop.html", "小区超市", null));
        ForumTesting.logOn(server, ForumTesting.BOB);
        Activity list = ForumTesting.item("话题");

        // The web post's card shows its richContent text in the list.
        SocialTesting.waitForText(list, "报修、缴费、投诉都在这里");
        AppStart.forgetStarted();
        SocialTesting.clickRow(list, "物业服务指南");
        Intent web = next();
        assertEquals(PostWebDetailActivity.class.getName(), web.getComponent().getClassName());
        Activity detail = AppStart.show(web);
        MyWebView page = SocialTesting.find(detail, MyWebView.class);
        // The web detail page loads exactly the URL stored in the post's content, and for the
        // second post WebViewActivity must load shop.html the same way.
        StandIn.waitFor(() -> (server.getBaseUrl() + "/web/service.html").equals(shadowOf(page).getLastLoadedUrl()));
        StandIn.loadedPage(server, page);

        // the link post's card opens its page in the in-app browser
        SocialTesting.clickRow(list, "小区超市");
        Intent browser = next();
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        Activity shop = AppStart.show(browser);
        MyWebView shopPage = SocialTesting.find(shop, MyWebView.class);
        StandIn.waitFor(() -> (server.getBaseUrl() + "/web/shop.html").equals(shadowOf(shopPage).getLastLoadedUrl()));
        StandIn.loadedPage(server, shopPage);
    }

    /** Long text full screen: a double tap on a text message in a chat opens it, with zoom kept for next time. */
    @Test
    public void longTextFullScreenWithZoomKept() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.BEN);
        Activity chat = SocialTesting.open("zl://conversation/open?type=5&id=" + SocialTesting.uid(server, SocialTesting.ADA));
        StringBuilder text = new StringBuilder();
        // Forty numbered lines make a long message; waiting for the fortieth line shows the whole
        // text has arrived in the chat.
        for (int i = 0; i < 40; i++) {
            text.append("第").append(i + 1).append("条：请各位业主注意用电安全。\n");
        }
        SocialTesting.send(server, SocialTesting.ADA, "user", SocialTesting.uid(server, SocialTesting.BEN), text.toString());
        TextView message = (TextView) SocialTesting.waitForText(chat, "第40条");
        AppStart.forgetStarted();
        doubleTap(message);
        Activity review = AppStart.show(next());
        TextView shown = (TextView) review.findViewById(R.id.text);
        assertTrue(shown.getText().toString().contains("第40条"));
        float size = shown.getTextSize();
        review.findViewById(R.id.zoom_in).performClick();
        // One zoom_in step enlarges the text by exactly 1 pixel, since getTextSize returns pixels.
        assertEquals(size + 1, shown.getTextSize(), 0.01);

        doubleTap(message);
        Activity again = AppStart.show(next());
        // The second opening is a new screen that starts at the enlarged size, so the zoom
        // outlives the first screen.
        assertEquals(size + 1, ((TextView) again.findViewById(R.id.text)).getTextSize(), 0.01);
    }

    /**
     * All four events share one down time t and sit at (10, 10), with offsets 0, 50, 150 and 200
     * ms, so the second press comes 100 ms after the first release, inside the platform's
     * double-tap timeout.
     */
    private static void doubleTap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        int[][] taps = {{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {150, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}};
        for (int[] e : taps) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + e[0], e[1], 10, 10, 0));
        }
        // Runs the pending work so the launch the double tap causes is recorded before next()
        // reads it.
        AppStart.idle();
    }
}
