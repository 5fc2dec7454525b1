/*
 * Covers the park's door access, with ParkTesting.CAI logged on to the server from
 * ParkTesting.start. The first test hosts QrAccessFragment alone inside FragmentLaunch, then opens
 * the launchpad's door item, whose Gallery pages through several keys. In both places it checks
 * that a QR bitmap was drawn and that the usage-note link opens a WebViewActivity. The second test
 * taps the remote-open item and checks both the success toast and the opening the device endpoint
 * recorded. The server field is assigned in each test and stopped after it.
 */
package com.taltevo.android.plugin.accesscontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.taltevo.android.R;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.browser.ui.WebViewActivity;
import com.taltevo.android.plugin.accesscontrol.fragment.QrAccessFragment;
import com.taltevo.android.plugin.accesscontrol.view.Gallery;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.vendor.modual.park.ParkTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.DeviceEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Door access in the park: the QR keys (main tab and door-access screen) and opening a door remotely. */
@RunWith(RobolectricTestRunner.class)
public class AccessControlTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void qrKeys_onTheMainTab_andTheDoorAccessScreen() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);

        // the main screen's door-access tab
        Activity tab = ParkTesting.show(new Intent(RuntimeEnvironment.getApplication(), FragmentLaunch.class)
                .putExtra("fragmentName", QrAccessFragment.class.getName()));
        ParkTesting.waitForText(tab, "North Gate");
        // A BitmapDrawable in qr_iv shows a QR image was actually rendered for the key.
        assertTrue(((ImageView) tab.findViewById(R.id.qr_iv)).getDrawable() instanceof BitmapDrawable);
        // its intro, on a first start with no keys cached
        ParkTesting.tap(tab, "门禁二维码使用说明");
        assertTrue(ParkTesting.showNext() instanceof WebViewActivity);

        // the launchpad's door-access item
        Activity doors = ParkTesting.item("门禁");
        assertTrue(doors instanceof AccesscontrolActivity);
        ParkTesting.waitForText(doors, "North Gate");
        Gallery gallery = (Gallery) doors.findViewById(R.id.gallery);
        // The adapter is expected to hold exactly three keys.
        assertEquals(3, gallery.getAdapter().getCount());
        gallery.setCurrentItem(1);
        // The page change is idled before getCurView(1), so the second page's view is built when
        // it is read.
        ParkTesting.idle();
        View lobby = gallery.getCurView(1);
        ParkTesting.waitForText(lobby, "Block A Lobby");
        assertTrue(((ImageView) lobby.findViewById(R.id.qr_iv)).getDrawable() instanceof BitmapDrawable);

        ParkTesting.tap(doors, "门禁二维码使用说明");
        Activity intro = ParkTesting.showNext();
        assertTrue(intro instanceof WebViewActivity);
    }

    @Test
    public void openDoorRemotely() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        // the launchpad's remote-open item of the north gate
        AppStart.tapItem("远程开门");
        // Polls until the latest toast carries the success text.
        com.taltevo.android.testing.StandIn.waitFor(() -> "开门指令发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The device endpoint records each opening as caller and door, and only its first entry is
        // checked.
        assertEquals("13900000003 -> North Gate", server.part(DeviceEndpoints.class).openings.get(0));
    }
}
