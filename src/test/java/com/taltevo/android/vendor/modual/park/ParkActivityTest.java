/*
 * Checks the parking screens as CAI against a StandInServer: finding a parked car, locking and
 * unlocking it, and which services each lot offers. parkWithPlate opens a fresh parking screen
 * from the launchpad each time and types a plate once the lot's data has loaded. The lock tests
 * follow each tap with the dialog or toast that reports the server's answer. One test locks the
 * car from a second lock screen so the first one acts on stale state.
 */
package com.taltevo.android.vendor.modual.park;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.taltevo.android.R;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.park.lock.LockActivity;
import com.taltevo.android.vendor.modual.park.search.SearchCarActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding my parked car, then locking and unlocking it (a car bound to me and verified by the lot). */
@RunWith(RobolectricTestRunner.class)
public class ParkActivityTest {

    /**
     * Assigned by each test so the After method can stop it.
     */
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    private Activity parkWithPlate(String number) {
        // Each call opens a new parking screen from the launchpad.
        Activity park = ParkTesting.item("停车");
        // This count comes from the server, so waiting for it means the lot's data is in before
        // the plate is typed.
        ParkTesting.waitForText(park, "当前在场车：2辆");
        ParkTesting.type(park, R.id.et_car_no, number);
        return park;
    }

    @Test
    public void findMyCar_thenLockAndUnlockIt() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        ParkTesting.tap(parkWithPlate("12345"), "寻车");
        Activity found = ParkTesting.showNext();
        assertTrue(found instanceof SearchCarActivity);
        ParkTesting.waitForText(found, "B2-035");

        // A fresh parking screen, because the previous one was left behind the search result.
        ParkTesting.tap(parkWithPlate("12345"), "锁车|解锁");
        Activity lock = ParkTesting.showNext();
        assertTrue(lock instanceof LockActivity);
        // The car starts unlocked, so the screen offers to lock it.
        ParkTesting.waitForText(lock, "未锁车");
        ParkTesting.tap(lock, "锁车");
        ParkTesting.waitForDialogText("锁车成功");

        ParkTesting.tap(parkWithPlate("12345"), "锁车|解锁");
        Activity unlock = ParkTesting.showNext();
        // The lock done above is seen by the new screen, which now offers to unlock.
        ParkTesting.waitForText(unlock, "已锁车");
        ParkTesting.tap(unlock, "解锁");
        ParkTesting.waitForDialogText("解锁成功");
    }

    @Test
    public void aLockDone_itsWaitingDialogCloses() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        ParkTesting.tap(parkWithPlate("12345"), "锁车|解锁");
        Activity lock = ParkTesting.showNext();
        ParkTesting.waitForText(lock, "未锁车");
        ParkTesting.tap(lock, "锁车");
        ParkTesting.waitForDialogText("锁车成功");
        // Once the success dialog is up, no ProgressDialog may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("操作执行中 still shown", dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void aLockTheServerRefuses_isNotShownAsDone() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        ParkTesting.tap(parkWithPlate("12345"), "锁车|解锁");
        Activity lock = ParkTesting.showNext();
        // meanwhile the car is locked from another phone of the user's
        ParkTesting.tap(parkWithPlate("12345"), "锁车|解锁");
        // A second lock screen for the same car, opened while the first one still shows the car as
        // unlocked.
        Activity other = ParkTesting.showNext();
        ParkTesting.tap(other, "锁车");
        // Confirms the lock from the second screen, so the car is locked on the server.
        ParkTesting.tapInDialog(other.getString(R.string.dialog_ok_button_text));
        ParkTesting.tap(lock, "锁车");
        // The first screen still thinks the car is unlocked; the server refuses, and the app shows
        // this toast.
        StandIn.waitFor(() -> "车辆状态已变化，请刷新".equals(ShadowToast.getTextOfLatestToast()));
        Dialog shown = Screen.dialog();
        // Either no dialog is showing, or the one that is does not claim the lock succeeded.
        assertTrue(shown == null || ParkTesting.findText(shown.getWindow().getDecorView(), "锁车成功", false) == null);
    }

    @Test
    public void theLotDecidesItsServices_andAPlateIsAskedFor() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        Activity park = ParkTesting.item("停车");
        ParkTesting.waitForText(park, "Tech Park P1");
        // Paying as a temporary car needs a plate, and none was typed.
        ParkTesting.tap(park, "临时车缴费");
        assertEquals("请输入完整的车牌号", ShadowToast.getTextOfLatestToast());
        // The refused tap started no activity.
        assertNull(shadowOf(park).getNextStartedActivity());
        // Lot P1 offers VIP space booking.
        ParkTesting.waitForText(park, "VIP车位预约");

        // P2 has neither VIP spaces nor car search
        ParkTesting.tap(park, "Tech Park P1");
        ParkTesting.tapInDialog("Tech Park P2");
        // Switching lots reloads the services, so wait until P2's list has replaced P1's.
        StandIn.waitFor(() -> ParkTesting.findText(park.getWindow().getDecorView(), "VIP车位预约", true) == null);
        assertNull(ParkTesting.findText(park.getWindow().getDecorView(), "寻车", true));
        // P2 still offers a monthly card, so the service list did load.
        ParkTesting.waitForText(park, "申请月卡");

        // the car-search entry of the launchpad offers only that (in the lot chosen last)
        Activity search = ParkTesting.item("寻车");
        // The search screen opens in P2, the lot chosen last.
        ParkTesting.waitForText(search, "Tech Park P2");
        // Only the car-search service is offered in its container.
        assertNotNull(ParkTesting.findText(search.findViewById(R.id.container), "寻车", true));
        // Other services, such as temporary car payment, are not on this screen.
        assertNull(ParkTesting.findText(search.getWindow().getDecorView(), "临时车缴费", true));
    }
}
