package com.taltevo.android.vendor.modual.park.apply;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.vendor.modual.park.ParkTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;

/** Applying for a monthly card in a lot that queues the applications. */
@RunWith(RobolectricTestRunner.class)
public class ApplyCardActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void applyInAQueueLot_showsThePlaceInTheQueue() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        Activity park = ParkTesting.open("zl://parking/query?displayName=停车");
        ParkTesting.waitForText(park, "Tech Park P1");
        ParkTesting.tap(park, "申请月卡");
        Activity apply = ParkTesting.showNext();
        assertTrue(apply instanceof ApplyCardActivity);
        ParkTesting.waitForText(apply, "Cai Chen");
        ParkTesting.type(apply, R.id.et_car_no, "C3333");
        ParkTesting.type(apply, R.id.et_color, "白色");
        ParkTesting.tap(apply, "提交申请");
        ParkTesting.tapInDialog("确定");
        Activity result = ParkTesting.showNext();
        assertTrue(result instanceof ParkApplyResultActivity);
        ParkTesting.waitForText(result, "前面还有1人排队");
    }
}
