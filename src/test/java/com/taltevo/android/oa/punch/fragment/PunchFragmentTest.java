/*
 * Tests punching in and out under Robolectric. deviceAt sets the GPS provider's last known
 * location through the LocationManager shadow. clockIn grants fine location, opens the punch
 * clock, places the device at the office coordinates and punches in. It is public static, and
 * PunchRecordActivityTest reuses it. The test then moves the device away so that a clock-out is
 * refused, and moves it back so that the clock-out completes.
 */
package com.taltevo.android.oa.punch.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Clocking in and out where the device is (the location stand-in reads the device's location): out of the office range is refused. */
@RunWith(RobolectricTestRunner.class)
public class PunchFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    private static void deviceAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled before its last known location is set. The fix gets the current
        // time so that it is as recent as the punch that follows.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Opens the punch clock from its launchpad item and clocks in at the office. */
    public static Activity clockIn() {
        // Permission is granted before the item opens, so the punch clock starts with location
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity punch = ServicesTesting.item("考勤打卡");
        // Waits for the state that comes before clocking in, so that the tap below reaches a
        // loaded screen.
        SocialTesting.waitForText(punch, "待上班打卡");
        deviceAt(22.5401, 113.9401);
        OaTesting.tapExactly(punch, "上班打卡");
        // The next state's text confirms that the punch in was accepted.
        SocialTesting.waitForText(punch, "待下班打卡");
        return punch;
    }

    @Test
    public void clockInAtTheOffice_outOnlyThereToo() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity punch = clockIn();
        SocialTesting.waitForText(punch, "打卡时间");

        // A point the test expects to fall outside the office range, as the refusal text below
        // shows.
        deviceAt(23.1, 113.2);
        // The same button is tapped for the refused attempt and the accepted one, and each time it
        // must be tappable first.
        Guards.waitForTap(SocialTesting.waitForExact(punch, "下班打卡"));
        OaTesting.tapExactly(punch, "下班打卡");
        SocialTesting.waitForText(punch, "不在打卡范围内");

        // back at the office
        deviceAt(22.5401, 113.9401);
        Guards.waitForTap(SocialTesting.waitForExact(punch, "下班打卡"));
        OaTesting.tapExactly(punch, "下班打卡");
        // This text appears only once both punches of the day are recorded.
        SocialTesting.waitForText(punch, "今日打卡已完成");
    }
}
