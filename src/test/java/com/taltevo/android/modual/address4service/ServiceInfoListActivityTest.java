/*
 * Tests the service address screen that a web page opens through the JavaScript bridge. openList
 * gives Ann a home in Block A 101 plus any service addresses passed in and opens the bridge page.
 * It then invokes user.serviceAddressConfirm with callback id 7 and shows the screen the page
 * starts for a result. The first test adds and picks an address, feeds the choice back to the page
 * and reads the script it evaluates. The second deletes both custom addresses and checks the
 * headings and the server.
 */
package com.taltevo.android.modual.address4service;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.browser.features.Bridge;
import com.taltevo.android.browser.ui.WebViewActivity;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import standin.server.Account;
import standin.server.AddressEndpoints;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page asks for a service address: the user adds one (city and district picked) and chooses it; or deletes some. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoListActivityTest {

    /**
     * Ann's phone, used to log on and as the contact number typed into the new address.
     */
    private static final String ANN = "13900000056";

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    /**
     * Set by openList; the first test needs the page, its shadow WebView and the page's request to
     * return the pick.
     */
    private WebViewActivity page;
    private ShadowWebView web;
    private ShadowActivity.IntentForResult asked;

    @Test
    public void addAServiceAddressAndHandItToThePage() throws Exception {
        Activity list = openList();

        list.findViewById(R.id.layout_claim).performClick();
        Activity claim = ServicesTesting.next();
        claim.findViewById(R.id.layout_city).performClick();
        Activity cities = ServicesTesting.next();
        ServicesTesting.tap(cities, "Riverside");
        Activity districts = ServicesTesting.next();
        ServicesTesting.tap(districts, "Old Town");
        // Results go back innermost first: the district to the city picker, then the city to the
        // claim form.
        ServicesTesting.returnResult(cities, districts);
        ServicesTesting.returnResult(claim, cities);
        // City and district are joined with no separator.
        ServicesTesting.waitForText(claim, "RiversideOld Town");
        AppStart.type(claim, R.id.et_address, "9 Mill Lane");
        AppStart.type(claim, R.id.et_name, "Ann");
        AppStart.type(claim, R.id.et_cellphone, ANN);
        shadowOf(claim).clickMenuItem(R.id.menu_action_save);
        StandIn.waitFor(claim::isFinishing);
        ServicesTesting.returnResult(list, claim);

        // The list row joins city, district and street: "RiversideOld Town" + "9 Mill Lane".
        ServicesTesting.tap(list, "RiversideOld Town9 Mill Lane");
        StandIn.waitFor(list::isFinishing);
        shadowOf(page).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Earlier scripts may have run, so the wait needs one starting with the callback for id 7,
        // the cbId passed in openList.
        StandIn.waitFor(() -> web.getLastEvaluatedJavascript() != null && web.getLastEvaluatedJavascript().startsWith("taltevo$callback.on('7'"));
        String answer = web.getLastEvaluatedJavascript();
        // The script is the failure message, so a mismatch shows what the page got.
        assertTrue(answer, answer.contains("RiversideOld Town9 Mill Lane") && answer.contains(ANN));
    }

    @Test
    public void deletingTheLastCustomAddressDropsItsHeading() throws Exception {
        Activity list = openList("1 Mill Lane", "2 Mill Lane");
        ServicesTesting.waitForText(list, "2 Mill Lane");
        // The done menu item is clicked once, before any delete.
        shadowOf(list).clickMenuItem(R.id.menu_action_done);
        delete(list, "2 Mill Lane");
        // The custom-address heading stays while one custom address remains.
        assertTrue(ServicesTesting.shows(list, "自定义地址"));
        delete(list, "1 Mill Lane");
        assertFalse(ServicesTesting.shows(list, "自定义地址"));
        // The certified heading and the home address stay after the custom ones are gone.
        assertTrue(ServicesTesting.shows(list, "认证地址") && ServicesTesting.shows(list, "Block A 101"));
        // The server no longer holds any service address for Ann.
        assertEquals(0, SocialTesting.response(server, ANN, "/user/getUserRelateServiceAddress").getAsJsonArray().size());
    }

    private void delete(Activity list, String address) {
        View row = ServicesTesting.waitForText(list, address);
        // Climbs from the text until an ancestor holds the delete icon, so the address must sit in
        // such a row.
        while (row.findViewById(R.id.img_deletable) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.img_deletable).performClick();
        ServicesTesting.tapInDialog(list.getString(R.string.button_confirm));
        StandIn.waitFor(() -> !ServicesTesting.shows(list, address));
    }

    /**
     * Ann (at home in Block A 101, with these service addresses) on a web page that asks for a
     * service address: the list the app shows.
     */
    private Activity openList(String... addresses) throws Exception {
        server = AppStart.start(ANN);
        Account ann = server.part(CoreEndpoints.class).account(ANN);
        ann.profile.addProperty("nickName", "Ann");
        server.part(AddressEndpoints.class).home(ann, 1001L, "Block A", "101");
        // Each address is created on the server as Ann before the app opens.
        for (String address : addresses) {
            SocialTesting.call(server, ANN, "/address/createServiceAddress", "address", address);
        }
        // the main screen loads the user's scenes; the home among them is the first address offered
        MainTesting.openMain(ANN);
        // Clears the started-screen record so the browser route is looked at on its own.
        AppStart.forgetStarted();
        String url = server.getBaseUrl() + "/web/bridge.html";
        page = (WebViewActivity) SocialTesting.open("zl://browser/i?url=" + url);
        MyWebView webView = SocialTesting.find(page, MyWebView.class);
        web = shadowOf(webView);
        // Calls onPageFinished directly so the client runs its page-loaded steps.
        web.getWebViewClient().onPageFinished(webView, url);
        // the route opened the page for a result: only the screen the page asks for is looked at
        while (shadowOf(page).getNextStartedActivityForResult() != null) {
            // Each check takes one pending request and idling lets more arrive; the loop stops
            // once none is left.
            AppStart.idle();
        }
        ((Bridge) web.getJavascriptInterface(MyWebView.JS_NAMESPACE)).invoke("user", "serviceAddressConfirm", "{\"cbId\":7,\"arg\":{}}");
        // A one-slot array lets the lambda keep the request it found.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        StandIn.waitFor(() -> (started[0] = shadowOf(page).getNextStartedActivityForResult()) != null);
        asked = started[0];
        Activity list = AppStart.show(asked.intent);
        // The home address shows first, which marks the list as loaded.
        ServicesTesting.waitForText(list, "Block A 101");
        return list;
    }
}
