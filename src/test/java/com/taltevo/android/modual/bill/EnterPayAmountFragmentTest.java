package com.taltevo.android.modual.bill;

import android.app.Activity;
import android.content.Intent;

import com.taltevo.android.R;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.pay.ZLPayActivity;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.park.ParkTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import standin.server.PayEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying an amount of a property bill: the order is made on the server (at most what is left
 * to pay of the bill) and paid in WeChat through the old pay screen. Nothing in the app opens this screen, so the test opens it the way
 * its actionActivityForResult does.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterPayAmountFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** A lone decimal point is no amount: the screen says so before any order is asked for. */
    @Test
    public void aLoneDecimalPointIsNoAmount() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        Activity enter = enter(9001L);
        ParkTesting.waitForText(enter, "320.00");
        ParkTesting.type(enter, R.id.et_amount, ".");
        ParkTesting.tap(enter, "确认支付");
        assertEquals(enter.getString(R.string.toast_pay_amount_empty), ShadowToast.getTextOfLatestToast());
    }

    /** The screen for paying the bill, showing its total. */
    private static Activity enter(long billId) {
        return ParkTesting.show(new Intent(RuntimeEnvironment.getApplication(), FragmentLaunch.class)
                .putExtra("fragmentName", EnterPayAmountFragment.class.getName())
                .putExtra(EnterPayAmountFragment.KEY_ORDER_TYPE, "wuye")
                .putExtra(EnterPayAmountFragment.KEY_SUBJECT, "2024年5月物业费")
                .putExtra(EnterPayAmountFragment.KEY_TOTAL_FEE, "￥320.00")
                .putExtra(EnterPayAmountFragment.KEY_BILL_ID, billId));
    }

    /** Types the amount and confirms; waits until the server refused it with this reason. */
    private static void refused(Activity enter, String amount, String reason) {
        ParkTesting.type(enter, R.id.et_amount, amount);
        ParkTesting.tap(enter, "确认支付");
        StandIn.waitFor(() -> reason.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payPartOfABill_inWeChat() throws Exception {
        server = ParkTesting.start();
        ParkTesting.installWeChat();
        ParkTesting.logOn(ParkTesting.CAI);
        Activity enter = enter(9001L);
        ParkTesting.waitForText(enter, "320.00");
        refused(enter, "400", "支付金额应大于0且不超过未付的320元");
        ParkTesting.type(enter, R.id.et_amount, "120.5");
        ParkTesting.tap(enter, "确认支付");

        Activity pay = ParkTesting.showNext();
        assertTrue(pay instanceof ZLPayActivity);
        PayEndpoints.Order order = server.part(PayEndpoints.class).lastOrder();
        assertEquals(0, new BigDecimal("120.5").compareTo(order.amount));
        ParkTesting.tapInDialog("微信支付");
        StandIn.waitFor(() -> order.channel != null);
        assertFalse(order.paid);

        server.part(PayEndpoints.class).setPaid(order.orderNo);
        ParkTesting.weChatAnswers(0);
        ParkTesting.tapInDialog("我知道了");
        assertTrue(enter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(enter).getResultCode());

        // what is left of the bill is 199.5; a bill the park never issued is refused
        refused(enter(9001L), "200", "支付金额应大于0且不超过未付的199.5元");
        refused(enter(9999L), "10", "账单不存在");
    }
}
