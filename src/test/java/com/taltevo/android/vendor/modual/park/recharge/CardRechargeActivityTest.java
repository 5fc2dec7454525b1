package com.taltevo.android.vendor.modual.park.recharge;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.taltevo.android.R;
import com.taltevo.android.pay.ZLPayActivity;
import com.taltevo.android.pay.ZlNewPayActivity;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.park.ParkTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import standin.server.CoreEndpoints;
import standin.server.ParkingEndpoints;
import standin.server.PayEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharging a monthly card (the unified pay orders, Alipay) and renewing an expired one (old pay, WeChat). */
@RunWith(RobolectricTestRunner.class)
public class CardRechargeActivityTest {

    /**
     * Formats a card end time the way the result screen writes dates, with 年, 月 and 日.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The count is cumulative over the server's whole log, so callers compare it against a
     * threshold rather than an exact number.
     */
    private int asked() {
        int count = 0;
        for (String line : server.logLines()) {
            count += line.startsWith("POST /pay/queryOrderPaymentStatus") ? 1 : 0;
        }
        return count;
    }

    /**
     * Waits for P1's name first, so the plate field belongs to the loaded lot before typing.
     */
    private Activity cardOf(String number) {
        Activity park = ParkTesting.item("停车");
        ParkTesting.waitForText(park, "Tech Park P1");
        ParkTesting.type(park, R.id.et_car_no, number);
        ParkTesting.tap(park, "月卡充值");
        return ParkTesting.showNext();
    }

    @Test
    public void rechargeThreeMonths_newPayScreenWaitsUntilPaid() throws Exception {
        server = ParkTesting.start();
        // the operator's system setting: unified pay orders (the app gets it in the system info after log on)
        server.part(CoreEndpoints.class).systemInfo().addProperty("paymentPlatform", 1);
        ParkTesting.logOn(ParkTesting.CAI);
        // Kept to show that the card does not change while unpaid and to compute the expected new
        // end.
        long end = server.part(ParkingEndpoints.class).cardOf(11, "粤B88888").getEndTime();

        Activity recharge = cardOf("88888");
        assertTrue(recharge instanceof CardRechargeActivity);
        // the lot's 9.5折 online: 850 for three months (900 before the lot's own offer) comes to 807.5
        ParkTesting.waitForText(recharge, "可享9.5折优惠");
        ParkTesting.waitForText(recharge, "¥807.5");
        ParkTesting.tap(recharge, "/3个月");
        ParkTesting.tap(recharge, "确定");
        // The controller is kept so the test can pause and resume the pay screen, as happens when
        // the user leaves for Alipay and comes back.
        ActivityController<? extends Activity> pay = ParkTesting.showNextController();
        assertTrue(pay.get() instanceof ZlNewPayActivity);
        // the pay-type dialog's close button shows
        assertNotNull(((ImageView) Screen.dialog().findViewById(R.id.iv_close)).getDrawable());
        ParkTesting.tapInDialog("支付宝");
        PayEndpoints.Order order = server.part(PayEndpoints.class).lastOrder();
        // The channel is recorded only when the app's pay request reaches the server, so this
        // waits until the Alipay choice has gone out.
        StandIn.waitFor(() -> "8".equals(order.channel));

        // back from Alipay without paying: the screen asks each second for five seconds (of its
        // clock), and stays while the order is unpaid
        pay.pause().resume();
        StandIn.waitFor(() -> asked() >= 3);
        // Advancing the main looper's clock by five seconds runs the remaining scheduled queries;
        // the screen must still be open afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(pay.get().isFinishing());
        assertEquals(end, (long) server.part(ParkingEndpoints.class).cardOf(11, "粤B88888").getEndTime());

        server.part(PayEndpoints.class).setPaid(order.orderNo);
        // A second return, now with the order paid, lets the status query find it paid and open
        // the result.
        pay.pause().resume();
        Activity result = ParkTesting.showNext();
        assertTrue(result instanceof CardRechargeResultActivity);
        ParkTesting.waitForText(result, "¥807.5");
        long newEnd = server.part(ParkingEndpoints.class).cardOf(11, "粤B88888").getEndTime();
        // The three months run on from the card's old end and not from today.
        assertEquals(ParkingEndpoints.addMonths(end, 3), newEnd);
        ParkTesting.waitForText(result, DAY.format(newEnd));
    }

    @Test
    public void renewAnExpiredCard_fromItsOldEndDate() throws Exception {
        server = ParkTesting.start();
        ParkTesting.installWeChat();
        ParkTesting.logOn(ParkTesting.CAI);
        long end = server.part(ParkingEndpoints.class).cardOf(11, "粤B77777").getEndTime();

        Activity renewal = cardOf("77777");
        assertTrue(renewal instanceof CardRenewalActivity);
        // ten days over: one month from the old end date covers today, 300 with 9.5折
        ParkTesting.waitForText(renewal, "1个月");
        // 300 × 0.95 = 285.
        ParkTesting.waitForText(renewal, "285元");
        ParkTesting.tap(renewal, "确定");
        assertTrue(ParkTesting.showNext() instanceof ZLPayActivity);
        ParkTesting.tapInDialog("微信支付");
        PayEndpoints.Order order = server.part(PayEndpoints.class).lastOrder();
        StandIn.waitFor(() -> "wechat".equals(order.channel));

        server.part(PayEndpoints.class).setPaid(order.orderNo);
        ParkTesting.weChatAnswers(0);
        Activity result = ParkTesting.showNext();
        assertTrue(result instanceof CardRechargeResultActivity);
        // The new end is one month after the old end date, even though that date had already
        // passed.
        ParkTesting.waitForText(result, DAY.format(ParkingEndpoints.addMonths(end, 1)));
        // the result closes by its button's word
        ParkTesting.tap(result, "返回");
        assertTrue(result.isFinishing());
    }
}
