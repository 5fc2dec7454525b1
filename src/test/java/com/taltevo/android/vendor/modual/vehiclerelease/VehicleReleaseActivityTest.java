package com.taltevo.android.vendor.modual.vehiclerelease;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.park.ParkTesting;
import com.taltevo.android.vendor.modual.workflow.MyTaskApplyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Letting a visitor's car out: only the park's release operators may; each release is a record. */
@RunWith(RobolectricTestRunner.class)
public class VehicleReleaseActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** The launchpad's "vehicle release" item. */
    private static void tapReleaseItem() {
        AppStart.tapItem("车辆放行");
    }

    @Test
    public void onlyOperatorsReleaseCars_andTheReleaseIsRecorded() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        tapReleaseItem();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您没有车辆放行权限", ShadowToast.getTextOfLatestToast());

        ParkTesting.logOn(ParkTesting.ADA);
        tapReleaseItem();
        Activity release = ParkTesting.showNext();
        assertTrue(release instanceof VehicleReleaseActivity);
        ParkTesting.waitForText(release, "Tech Park P1");
        // today, where the date picker opens, is a valid day to let the car out
        ParkTesting.tap(release.findViewById(R.id.tv_visittime));
        ParkTesting.tap(((DatePickerDialog) ParkTesting.dialogShown()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotEquals("预计时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
        ParkTesting.type(release, R.id.et_car_no, "D9999");
        ParkTesting.type(release, R.id.et_note, "送货 王师傅");
        ParkTesting.tap(release, "提交");

        Activity records = ParkTesting.showNext();
        assertTrue(records instanceof MyTaskApplyActivity);
        ParkTesting.waitForText(records, "车辆放行 粤BD9999");
        // the submit's progress is gone, so back on the release screen nothing blocks it
        assertNull(Screen.dialog());
    }
}
