/*
 * Opens the service alliance by route with several displayType values and checks each style's
 * content, a provider's call and comment actions, and the message shown offline. route() builds
 * each link, so the tests differ only in the style name passed. The first test keeps screens alive
 * and returns to one later: the Legal list opened from the grid is used again after the type list.
 * Every test starts the services server and logs Cai on, and stop() shuts it down after each.
 */
package com.taltevo.android.vendor.modual.servicealliance.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.vendor.modual.servicealliance.activity.CommentActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.ForumEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service alliance in its display styles, a provider's detail, calling it and commenting on it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAllianceDetailFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    private static String route(String displayType) {
        // Example: route("grid") puts {"type":1,"parentId":1,"displayType":"grid"} URI-encoded
        // into actionData, so its quotes and braces stay one query value.
        return "zl://service-alliance/main?displayName=Services&actionData="
                + Uri.encode("{\"type\":1,\"parentId\":1,\"displayType\":\"" + displayType + "\"}");
    }

    @Test
    public void browseStylesThenConsultAndComment() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);

        Activity grid = ServicesTesting.open(route("grid"));
        ServicesTesting.waitForText(grid, "Services chosen for the park's companies.");
        ServicesTesting.tap(grid, "Legal");
        Activity legal = ServicesTesting.next();
        ServicesTesting.waitForText(legal, "Bright Patent Agency");

        // The Legal list from the grid stays alive while this style opens; the test comes back to
        // it later.
        Activity typeList = ServicesTesting.open(route("typelist"));
        // a category with one provider opens that provider at once
        ServicesTesting.tap(typeList, "Finance");
        Activity ledger = ServicesTesting.next();
        // The apply button shows this is a provider's detail, not a list.
        assertNotNull(ledger.findViewById(R.id.tv_apply));

        // Harbor Law Office is found in the Legal list opened from the grid.
        ServicesTesting.tapRow(ServicesTesting.waitForText(legal, "Harbor Law Office"));
        Activity harbor = ServicesTesting.next();
        ServicesTesting.tap(harbor, "电话咨询");
        // Robolectric records the started intent instead of dialing; ACTION_DIAL only fills in the
        // number.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:075500000001", dial.getData().toString());
        ServicesTesting.tap(harbor, "评论");
        Activity comments = ServicesTesting.next();
        assertTrue(comments instanceof CommentActivity);
        EditText input = (EditText) comments.findViewById(R.id.et_forum_input_content);
        input.setText("Quick and clear.");
        // IME_ACTION_SEND sends the comment as the keyboard's send key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ServicesTesting.waitForText(comments, "Quick and clear.");
        // The server keeps comments under a key per commented item; the first one under
        // "service-alliance-501" must carry the text typed.
        assertEquals("Quick and clear.", server.part(ForumEndpoints.class).comments.get("service-alliance-501").get(0)
                .get("content").getAsString());
    }

    @Test
    public void theListOpenedOffline() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // No active network, set before the list opens, so the list sees itself offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ServicesTesting.open(route("list"));
        // the list asks once its spinner shows, finds no network and says so
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("当前网络连接不可用, 请检查您的网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabStyles() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // The same checks hold for both tab styles.
        for (String style : new String[]{"tab", "icontab"}) {
            Activity tabs = ServicesTesting.open(route(style));
            ServicesTesting.waitForText(tabs, "Harbor Law Office");
            // a category's providers load when its tab is chosen
            assertFalse(ServicesTesting.shows(tabs, "Ledger Accounting"));
            ServicesTesting.tap(tabs, "Finance");
            ServicesTesting.waitForText(tabs, "Ledger Accounting");
        }
    }
}
