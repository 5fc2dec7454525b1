package com.taltevo.android.vendor.modual.park.tempcard;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.pay.ZLPayActivity;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.park.OrderRecordActivity;
import com.taltevo.android.vendor.modual.park.ParkTesting;
import com.taltevo.android.vendor.modual.park.recharge.RechargeOrderDetailActivity;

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

    /** Asks the fee of the plate in P1 (it shows fee), pays it in WeChat; gives the pay order (unpaid so far). */
    private PayEndpoints.Order payInWeChat(String plate, String fee) {
        Activity park = ParkTesting.item("停车");
        ParkTesting.waitForText(park, "Tech Park P1");
        ParkTesting.type(park, R.id.et_car_no, plate);
        ParkTesting.tap(park, "临时车缴费");
        Activity feeScreen = ParkTesting.showNext();
        assertTrue(feeScreen instanceof TempCardRechargeActivity);
        ParkTesting.waitForText(feeScreen, fee);
        ParkTesting.tap(feeScreen, "缴费");
        Activity pay = ParkTesting.showNext();
        assertTrue(pay instanceof ZLPayActivity);
        ParkTesting.tapInDialog("微信支付");
        PayEndpoints.Order order = server.part(PayEndpoints.class).lastOrder();
        StandIn.waitFor(() -> order.channel != null);
        assertEquals("wechat", order.channel);
        assertFalse(order.paid);
        return order;
    }

    @Test
    public void payTheFeeOfAParkedCar_resultShownOncePaid() throws Exception {
        server = ParkTesting.start();
        ParkTesting.installWeChat();
        ParkTesting.logOn(ParkTesting.CAI);
        // 95 minutes parked: 2 hours at 5 yuan, 10% off
        PayEndpoints.Order order = payInWeChat("12345", "9元");
        server.part(PayEndpoints.class).setPaid(order.orderNo);
        ParkTesting.weChatAnswers(0);
        Activity result = ParkTesting.showNext();
        assertTrue(result instanceof TempCardRechargeResultActivity);
        ParkTesting.waitForText(result, "粤B12345");
        ParkTesting.waitForText(result, "9元");

        // 10 hours parked (and a bit), 11 hours to pay: WeChat says paid, but the billing received nothing
        payInWeChat("88888", "49.5元");
        ParkTesting.weChatAnswers(0);
        Activity failed = ParkTesting.showNext();
        ParkTesting.waitForText(failed, "未收到付款");
        // the order's detail opens from the failed payment by a finger on its link
        SocialTesting.tapOn(failed, ParkTesting.waitForText(failed, "查看订单详情"));
        assertTrue(ParkTesting.showNext() instanceof RechargeOrderDetailActivity);

        // the paid one is among the records, paid in WeChat
        Activity again = ParkTesting.item("停车");
        ParkTesting.waitForText(again, "Tech Park P1");
        shadowOf(again).clickMenuItem(R.id.menu_action_order_record);
        Activity records = ParkTesting.showNext();
        assertTrue(records instanceof OrderRecordActivity);
        ParkTesting.waitForText(records, "临时车缴费");
        ParkTesting.waitForText(records, "充值成功");
        ParkTesting.tap(ParkTesting.waitForText(records, "粤B12345"));
        Activity detail = ParkTesting.showNext();
        assertTrue(detail instanceof RechargeOrderDetailActivity);
        ParkTesting.waitForText(detail, "9元");
        ParkTesting.waitForText(detail, "微信");
    }
}
