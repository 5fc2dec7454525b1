package com.taltevo.android.pay;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.park.ParkTesting;
import com.taltevo.android.vendor.modual.park.tempcard.TempCardRechargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.PayEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The old pay screen when WeChat does not pay: the order stays unpaid and the payer is told why. */
@RunWith(RobolectricTestRunner.class)
public class ZLPayActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    private Activity payTempFee(Activity fee) {
        ParkTesting.tap(fee, "缴费");
        Activity pay = ParkTesting.showNext();
        assertTrue(pay instanceof ZLPayActivity);
        ParkTesting.tapInDialog("微信支付");
        PayEndpoints.Order order = server.part(PayEndpoints.class).lastOrder();
        StandIn.waitFor(() -> "wechat".equals(order.channel));
        return pay;
    }

    @Test
    public void cancelledInWeChat_thenBack_orFailedInWeChat() throws Exception {
        server = ParkTesting.start();
        ParkTesting.installWeChat();
        ParkTesting.logOn(ParkTesting.CAI);
        Activity park = ParkTesting.item("停车");
        ParkTesting.waitForText(park, "Tech Park P1");
        ParkTesting.type(park, R.id.et_car_no, "12345");
        ParkTesting.tap(park, "临时车缴费");
        Activity fee = ParkTesting.showNext();
        assertTrue(fee instanceof TempCardRechargeActivity);
        ParkTesting.waitForText(fee, "9元");

        // cancelled in WeChat: the payer stays on the pay screen until going back
        Activity pay = payTempFee(fee);
        ParkTesting.weChatAnswers(-2);
        assertFalse(pay.isFinishing());
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        ParkTesting.waitForDialogText("您已取消支付");
        ParkTesting.tapInDialog("我知道了");
        assertFalse(server.part(PayEndpoints.class).lastOrder().paid);

        // WeChat fails: the pay screen closes and the fee screen asks to try again
        Activity again = payTempFee(fee);
        ParkTesting.weChatAnswers(-1);
        assertTrue(again.isFinishing());
        ParkTesting.waitForDialogText("支付失败，请重试");
        assertFalse(fee.isFinishing());
    }
}
