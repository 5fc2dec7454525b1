/*
 * Drives the vehicle screens end to end against the test server: a signed-in user opens the
 * vehicle list from the parking page, adds a plate, uploads both licence photos and submits them
 * for verification. The server then marks the vehicle verified, and the list, opened again, must
 * show the verified label in that vehicle's row. Screens are reached with showNext, and results of
 * screens started for a result are handed back by hand, since Robolectric does not deliver them.
 */
package com.taltevo.android.vendor.modual.park.vehicle;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.vendor.modual.park.ParkTesting;
import com.taltevo.android.vendor.modual.workflow.FlowCaseSimpleDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ParkingEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a new vehicle, sending its licence photos, and seeing it verified by the lot's staff. */
@RunWith(RobolectricTestRunner.class)
public class VehicleManagerActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void bindAVehicle_sendItsLicence_verifiedByTheStaff() throws Exception {
        server = ParkTesting.start();
        // Storage permissions are granted up front, before the gallery is used for the licence
        // photos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ParkTesting.logOn(ParkTesting.CAI);
        Activity park = ParkTesting.item("停车");
        ParkTesting.waitForText(park, "Tech Park P1");
        shadowOf(park).clickMenuItem(R.id.menu_action_vehicle_management);
        Activity vehicles = ParkTesting.showNext();
        assertTrue(vehicles instanceof VehicleManagerActivity);
        ParkTesting.waitForText(vehicles, "粤B12345");

        ParkTesting.tap(vehicles, "+ 添加车辆");
        Activity add = ParkTesting.showNext();
        ParkTesting.type(add, R.id.et_car_no, "A7777");
        ParkTesting.tap(add, "确定");
        // The list started the add screen for a result, so that screen's result code and intent
        // are delivered back here, and the list reacts as it would on return.
        shadowOf(vehicles).receiveResult(shadowOf(vehicles).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Typing A7777 gives the plate 粤BA7777, because the screen puts the 粤B prefix in front of
        // what is typed.
        ParkTesting.waitForText(vehicles, "粤BA7777");

        ParkTesting.tap(vehicles, "粤BA7777");
        Activity detail = ParkTesting.showNext();
        ParkTesting.tap(detail, "去认证");
        Activity upload = ParkTesting.showNext();
        ParkTesting.tap(upload, "行驶证主页");
        ParkTesting.tapInDialog("从相册选择");
        ParkTesting.pickPhoto(upload);
        // opened again and left without a photo: the one picked stays
        ParkTesting.tap(upload.findViewById(R.id.front_container));
        ParkTesting.tapInDialog("从相册选择");
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Drops the gallery request that is still queued as a started activity, so the next
        // showNext is not handed it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ParkTesting.tap(upload, "行驶证副页");
        ParkTesting.tapInDialog("从相册选择");
        ParkTesting.pickPhoto(upload);
        ParkTesting.tap(upload, "提交认证");
        Activity done = ParkTesting.showNext();
        assertTrue(done instanceof ApplyCompleteActivity);
        ParkTesting.waitForText(done, "申请已提交");
        ParkTesting.tap(done, "查看申请进度");
        assertEquals(FlowCaseSimpleDetailActivity.class.getName(),
                shadowOf(done).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The server marks the vehicle verified, as the lot's staff would. The parking page and
        // the list are then opened afresh so the status is read again.
        server.part(ParkingEndpoints.class).verifyVehicle("粤BA7777", true);
        Activity again = ParkTesting.item("停车");
        ParkTesting.waitForText(again, "Tech Park P1");
        shadowOf(again).clickMenuItem(R.id.menu_action_vehicle_management);
        Activity verified = ParkTesting.showNext();
        View row = (View) ParkTesting.waitForText(verified, "粤BA7777").getParent();
        assertEquals("已认证", ((TextView) row.findViewById(R.id.tv_verify)).getText().toString());
    }
}
