package com.taltevo.android.vendor.modual.park.tempcard;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.pay.ZLPayActivity;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.park.OrderRecordActivity;
import com.taltevo.android.vendor.modual.park.ParkTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.PayEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying the temporary parking fee of a plate, in WeChat, through the old pay screen; the payment
 * is then among the lot's order records.
 */
@RunWith(RobolectricTestRunner.class)
public class TempCardRechargeActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void payTheFeeOfAParkedCar_resultShownOncePaid() throws Exception {
        server = ParkTesting.start();
        ParkTesting.installWeChat();
        ParkTesting.logOn(ParkTesting.CAI);
        Activity park = ParkTesting.item("停车");
        ParkTesting.waitForText(park, "Tech Park P1");
        ParkTesting.type(park, R.id.et_car_no, "12345");
        ParkTesting.tap(park, "临时车缴费");

        Activity fee = ParkTesting.showNext();
        assertTrue(fee instanceof TempCardRechargeActivity);
        // 95 minutes parked: 2 hours at 5 yuan, 10% off
        ParkTesting.waitForText(fee, "9元");
        ParkTesting.waitForText(fee, "1小时35分钟");
        ParkTesting.tap(fee, "缴费");

        Activity pay = ParkTesting.showNext();
        assertTrue(pay instanceof ZLPayActivity);
        ParkTesting.tapInDialog("微信支付");
        PayEndpoints.Order order = server.part(PayEndpoints.class).lastOrder();
        StandIn.waitFor(() -> order.channel != null);
        assertEquals("wechat", order.channel);
        assertFalse(order.paid);

        server.part(PayEndpoints.class).setPaid(order.orderNo);
        ParkTesting.weChatAnswers(0);
        Activity result = ParkTesting.showNext();
        assertTrue(result instanceof TempCardRechargeResultActivity);
        ParkTesting.waitForText(result, "粤B12345");
        ParkTesting.waitForText(result, "9元");

        Activity again = ParkTesting.item("停车");
        ParkTesting.waitForText(again, "Tech Park P1");
        shadowOf(again).clickMenuItem(R.id.menu_action_order_record);
        Activity records = ParkTesting.showNext();
        assertTrue(records instanceof OrderRecordActivity);
        ParkTesting.waitForText(records, "临时车缴费");
        ParkTesting.waitForText(records, "充值成功");
        ParkTesting.waitForText(records, "粤B12345");
    }
}
