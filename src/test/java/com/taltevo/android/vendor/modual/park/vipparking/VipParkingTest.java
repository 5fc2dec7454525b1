/*
 * Runs the VIP space booking end to end against the test server. reserve starts the server, signs
 * in and opens the lot's web page, then fires the page's routing call through the JavaScript
 * bridge. It picks an hour in the schedule, fills in the order and pays through payInWeChat,
 * ending on the order screen. Each test then works on that order: lock, extension and end, cancel
 * with refund, a refused cancel, an overstay paid from the records, or an order placed straight
 * through ParkHandler. reserveForNow sets hour, which the extension check reads.
 */
package com.taltevo.android.vendor.modual.park.vipparking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.browser.features.Bridge;
import com.taltevo.android.browser.ui.WebViewActivity;
import com.taltevo.android.sdk.widget.schedule.ScheduleView;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.ParkTesting;
import com.taltevo.android.vendor.modual.resourcereservation.RentalSteps;

import com.taltevo.android.pay.ZLPayActivity;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.rentalv2.RentalBillDTO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.server.PayEndpoints;
import standin.server.RentalEndpoints;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A VIP space of the lot: reserved from the lot's page, then the order managed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h2800dp")
public class VipParkingTest {

    /**
     * Started by reserve or by the test itself, and stopped after every test.
     */
    private StandInServer server;

    /** The hour the space is reserved for: the hour now. */
    private long hour;

    @After
    public void stop() {
        server.stop();
    }

    /** As reserve, for the hour now: the order is in use. */
    private Activity reserveForNow() throws Exception {
        hour = thisHour();
        Activity detail = reserve(hour);
        ParkTesting.waitForText(detail, "使用中");
        return detail;
    }

    /**
     * Reserves the space for the hour starting at start from the lot's VIP page (the page's button
     * opens the app's booking screen), pays it in WeChat; gives the order's screen.
     */
    private Activity reserve(long start) throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        ParkTesting.installWeChat();
        Activity park = ParkTesting.item("停车");
        ParkTesting.waitForText(park, "Tech Park P1");
        ParkTesting.tap(park, "VIP车位预约");
        Activity page = ParkTesting.showNext();
        assertTrue(page instanceof WebViewActivity);
        MyWebView web = find(page.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/parking-web/vip.html"));
        // Robolectric does not load pages, so the page-finished callback is called by hand before
        // the bridge is fetched and used.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The bridge is the object registered under the JS namespace. invoke takes a feature, a
        // method and a JSON argument with a callback id, here asking the router to open the
        // booking route for site 501.
        Bridge bridge = (Bridge) shadowOf(web).getJavascriptInterface(MyWebView.JS_NAMESPACE);
        // the page's button
        bridge.invoke("internal", "router", "{\"cbId\":0,\"arg\":{\"route\":\"zl://resource-reservation/booking-v2?rentalSiteID=501\"}}");
        Activity reserve = ParkTesting.showNext();
        assertTrue(reserve instanceof ReserveActivity);
        // Taps the cell whose time unit begins at start. For reserveForNow that is the current
        // hour, which has already begun, so the order is in use at once.
        RentalSteps.tapCell((ScheduleView) reserve.findViewById(R.id.schedule_view), start);
        ParkTesting.tap(reserve, "下一步");

        Activity confirm = ParkTesting.showNext();
        assertTrue(confirm instanceof OrderConfirmActivity);
        ParkTesting.waitForText(confirm, "Tech Park P1");
        ParkTesting.type(confirm, R.id.et_car_no, "12345");
        ParkTesting.type(confirm, R.id.et_car_owner_name, "Cai Chen");
        ParkTesting.type(confirm, R.id.et_car_owner_mobile, ParkTesting.CAI);
        ParkTesting.tap(confirm, "立即预约");
        payInWeChat();
        Activity detail = ParkTesting.showNext();
        assertTrue(detail instanceof OrderDetailActivity);
        return detail;
    }

    /**
     * Pays on the payment screen just shown. WeChat is chosen in its dialog, and the server's last
     * order is awaited until the app has set its channel. The server then marks it paid before the
     * WeChat reply is delivered, so the order is already paid when the app hears back.
     */
    private void payInWeChat() throws Exception {
        Activity pay = ParkTesting.showNext();
        assertTrue(pay.toString(), pay instanceof ZLPayActivity);
        ParkTesting.tapInDialog("微信支付");
        PayEndpoints.Order order = server.part(PayEndpoints.class).lastOrder();
        StandIn.waitFor(() -> order.channel != null);
        server.part(PayEndpoints.class).setPaid(order.orderNo);
        ParkTesting.weChatAnswers(0);
    }

    /**
     * The start of the hour now. The order must stay in use until it is extended (seconds later):
     * in the last two minutes of an hour, that is the next hour, once it has begun.
     */
    private static long thisHour() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        // Example: at 10:59:00, now is cut to 10:00, next is 11:00 and left is 60000 ms, which is
        // under 120000, so the method sleeps 60100 ms and gives 11:00. At 10:30, left is 1800000
        // ms and it gives 10:00.
        long next = now.getTimeInMillis() + 3600000L;
        long left = next - System.currentTimeMillis();
        if (left < 120000) {
            Thread.sleep(left + 100);
            return next;
        }
        return now.getTimeInMillis();
    }

    @Test
    public void reserveASpace_lockExtendAndEnd() throws Exception {
        Activity detail = reserveForNow();

        // the car arrives: the space's lock goes down
        ParkTesting.tap(detail, "降下车位锁");

        // an hour more, paid in WeChat
        ParkTesting.tap(detail, "延长使用");
        // tv_confirm confirms the extension, and the dialog that follows names the extra fee to
        // pay.
        ParkTesting.tap(detail.findViewById(R.id.tv_confirm));
        ParkTesting.waitForDialogText("需补交10元");
        ParkTesting.tapInDialog("确定");
        payInWeChat();
        // An hour more moves the end to two hours after the reserved hour: for a reserved hour of
        // 10:00, the screen must show 至 with 12:00 of the same day.
        ParkTesting.waitForText(detail, "至" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(hour + 2 * 3600000L));

        // ending needs the lock up again (the car has left)
        ParkTesting.tap(detail, "结束使用");
        // Ending with the lock down is refused with a toast. The toast is polled rather than read
        // once, since it comes after the request.
        StandIn.waitFor(() -> "结束失败，请先升起车锁".equals(ShadowToast.getTextOfLatestToast()));
        ParkTesting.tap(detail, "升起车位锁");
        StandIn.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        ParkTesting.tap(detail, "结束使用");
        ParkTesting.waitForText(detail, "已完成");
    }

    @Test
    public void reservedForLater_cancelledWithAFullRefund() throws Exception {
        // three hours on: past the two hours before the start within which a cancel is not refunded
        Activity detail = reserve(thisHour() + 3 * 3600000L);
        ParkTesting.waitForText(detail, "待使用");
        ParkTesting.tap(detail.findViewById(R.id.tv_cancel_order));
        ParkTesting.waitForDialogText("取消后将全额退款");
        ParkTesting.tapInDialog("确定");
        ParkTesting.waitForText(detail, "已退款");
        // The refund amount is looked up inside refund_container only, so the same amount
        // elsewhere on the screen does not satisfy the check.
        ParkTesting.waitForText(detail.findViewById(R.id.refund_container), "10元");
    }

    @Test
    public void aCancelTheServerRefuses_isNotShownAsDone() throws Exception {
        Activity detail = reserve(thisHour() + 3 * 3600000L);
        ParkTesting.waitForText(detail, "待使用");
        // meanwhile the order is cancelled from another phone of the user's
        Activity other = ParkTesting.show(new Intent(detail.getIntent()));
        ParkTesting.tap(other.findViewById(R.id.tv_cancel_order));
        ParkTesting.tapInDialog("确定");
        ParkTesting.waitForText(other, "已退款");
        // This screen still shows the old state, so its cancel reaches the server after the order
        // is already refunded. The screen must then show the refunded state, with the server's
        // refusal as a toast.
        ParkTesting.tap(detail.findViewById(R.id.tv_cancel_order));
        ParkTesting.tapInDialog("确定");
        ParkTesting.waitForText(detail, "已退款");
        assertEquals("订单不可取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overstayed_owedFeePaidFromTheOrderRecords() throws Exception {
        Activity detail = reserveForNow();
        // the space's sensor: the car stayed an hour past the end
        server.part(RentalEndpoints.class).overstay(detail.getIntent().getLongExtra("orderId", 0), 1);

        Activity park = ParkTesting.item("停车");
        ParkTesting.waitForText(park, "Tech Park P1");
        // The owed order is found through the order records menu, its VIP tab and the row marked
        // 欠费, and it is paid from the detail screen that row opens.
        shadowOf(park).clickMenuItem(R.id.menu_action_order_record);
        Activity records = ParkTesting.showNext();
        ParkTesting.tap(records, "VIP车位预订");
        ParkTesting.tap(ParkTesting.waitForText(records, "欠费"));
        Activity owing = ParkTesting.showNext();
        assertTrue(owing instanceof OrderDetailActivity);
        ParkTesting.waitForText(owing, "10元");
        ParkTesting.tap(owing, "补缴费用");
        payInWeChat();
        ParkTesting.waitForText(owing, "已完成");
    }

    @Test
    public void anOrderWithoutUseInfo_showsItsDetail() throws Exception {
        // Builds an order the app's own confirm step did not place: the booking route is opened
        // straight from its link, and the bill from the confirm screen is placed through
        // ParkHandler instead.
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        Activity park = ParkTesting.item("停车");
        ParkTesting.tap(park, "VIP车位预约");
        // Takes the web page started by the VIP button off the queue, since the booking screen is
        // opened from its route instead.
        ParkTesting.showNext();
        Activity reserve = ParkTesting.open("zl://resource-reservation/booking-v2?rentalSiteID=501");
        RentalSteps.tapCell((ScheduleView) reserve.findViewById(R.id.schedule_view), thisHour() + 3 * 3600000L);
        ParkTesting.tap(reserve, "下一步");
        Activity confirm = ParkTesting.showNext();
        // The bill id is read from the bill JSON that the booking step passed to the confirm
        // screen in its json extra.
        long billId = GsonHelper.fromJson(confirm.getIntent().getStringExtra("json"), RentalBillDTO.class).getRentalBillId();
        // the order is placed with no use info (as another client of the server may place it)
        boolean[] placed = new boolean[1];
        new ParkHandler(confirm) {
            @Override
            public void call(Request request) {
                RestRequestManager.addRequest(request, confirm);
            }

            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                placed[0] = state == RestRequestBase.RestState.DONE;
            }
        }.addRentalOrderUsingInfo(billId, (byte) 0, null, "Cai Chen", null);
        StandIn.waitFor(() -> placed[0]);

        // The detail is opened by order id alone, with the bill id as the order id, and its order
        // number must read as that id.
        Activity detail = ParkTesting.show(new Intent(confirm, OrderDetailActivity.class).putExtra("orderId", billId));
        ParkTesting.waitForText(detail, "VIP车位 V-01");
        assertEquals(String.valueOf(billId), ((TextView) detail.findViewById(R.id.tv_order_no)).getText().toString());
    }

    /**
     * Depth-first search of the view tree for the first MyWebView in child order; returns null
     * when none is found.
     */
    private static MyWebView find(View view) {
        if (view instanceof MyWebView) {
            return (MyWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MyWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
