/*
 * Drives the park app's meeting-room screens under Robolectric against a local server and checks
 * what the screens, dialogs, toasts and the server's pay records show. Each test calls start()
 * first, because it starts the server, logs Cai on and opens the room list, and stop() uses the
 * server it stores. From the list a test moves through the reservation schedule, the order
 * confirmation, then either payment or a workflow case, and ends on the order detail. A payment is
 * completed in two steps: the server's last pay order is marked paid, then WeChat's answer with
 * code 0 is given to the app.
 */
package com.taltevo.android.vendor.modual.resourcereservation;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.browser.ui.WebViewActivity;
import com.taltevo.android.browser.ui.WebViewFragment;
import com.taltevo.android.sdk.widget.schedule.ScheduleView;
import com.taltevo.android.vendor.modual.park.ParkTesting;
import com.taltevo.android.vendor.modual.resourcereservation.activity.OrderConfirmActivity;
import com.taltevo.android.vendor.modual.resourcereservation.activity.ResourceDetailActivity;

import com.taltevo.android.pay.ZLPayActivity;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.resourcereservation.activity.OrderDetailActivity;

import com.taltevo.android.vendor.modual.resourcereservation.activity.ReservationRecordActivity;
import com.taltevo.android.vendor.modual.workflow.FlowCaseSimpleDetailActivity;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meeting rooms of the park: browsing them, reserving one, my reservations. */
@RunWith(RobolectricTestRunner.class)
public class ReserveResourceTest {

    /**
     * The current test's server, set by start() and shut down by stop().
     */
    private StandInServer server;

    /**
     * Runs after every test, so orders and pay state on the server don't carry into the next test.
     */
    @After
    public void stop() {
        server.stop();
    }

    /** The user's meeting rooms from the main screen after the start and a log on. */
    private Activity start() throws Exception {
        // The order is needed: the server runs before logOn reaches it, and the list opens only
        // once Cai is logged on.
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.CAI);
        return RentalSteps.openList();
    }

    @Test
    public void browseTheMeetingRooms() throws Exception {
        Activity list = start();
        ParkTesting.waitForText(list, "Meeting Room A");
        ParkTesting.waitForText(list, "Conference Hall");
        // The hourly rate as the list formats it; the reservation test relies on it, since two
        // hours at 50 give the 100 it checks.
        ParkTesting.waitForText(list, "50元/小时");
        ParkTesting.tap(list, "Meeting Room A");
        // showNext returns the screen the last tap started.
        Activity detail = ParkTesting.showNext();
        assertTrue(detail instanceof ResourceDetailActivity);
        // the room's page, as the stand-in serves it
        WebViewFragment page = (WebViewFragment) ((ResourceDetailActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("resource_detail");
        // Robolectric's WebView loads nothing, so the test takes the last URL handed to the
        // WebView and fetches that page itself.
        String url = shadowOf(page.getWebView()).getLastLoadedUrl();
        // The URL is the failure message, so a failed check shows where the page pointed.
        assertTrue(url, url.startsWith(server.getBaseUrl()));
        // Reads the page over HTTP from the server; try-with-resources closes the stream even when
        // the assertion fails.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Meeting Room A") && html.contains("Projector, whiteboard"));
        }
    }

    @Test
    public void reserveTwoHours_payOnline_thenCancel() throws Exception {
        Activity list = start();
        // WeChat has to count as installed before the pay screen is reached, since the test pays
        // through it.
        ParkTesting.installWeChat();
        // Taps the row's "预约" button and not the row, which opens the room's detail page as the
        // previous test shows.
        RentalSteps.tapInRow(list, "Meeting Room A", "预约");
        Activity reserve = ParkTesting.showNext();
        ScheduleView schedule = (ScheduleView) reserve.findViewById(R.id.schedule_view);
        // showTomorrow moves the schedule to the next day and returns it, then two free hour cells
        // of that day are tapped; a slot tomorrow lies more than two hours ahead, which the full
        // refund at the end depends on.
        RentalSteps.tapFreeCells(schedule, 2, RentalSteps.showTomorrow(reserve));
        // Worked number: 2 hours × 50 per hour = 100.
        ParkTesting.waitForText(reserve, "100");
        ParkTesting.tap(reserve, "下一步");

        Activity confirm = ParkTesting.showNext();
        assertTrue(confirm instanceof OrderConfirmActivity);
        ParkTesting.waitForText(confirm, "Meeting Room A");
        ParkTesting.waitForText(confirm, "矿泉水");
        // the room's fee is the total of its two hours and the water's price is per bottle: no monthly rent
        assertEquals("¥100", ((TextView) confirm.findViewById(R.id.tv_site_price)).getText().toString());
        ParkTesting.waitForText(confirm, "¥3");
        // the count of water with its − and + in one row
        View count = confirm.findViewById(R.id.et_choose_count);
        // The − and + controls count as one row when their tops differ by less than the count
        // field's height.
        assertTrue(Math.abs(Screen.top(confirm.findViewById(R.id.iv_count_increase)) - Screen.top(count)) < count.getHeight());
        ParkTesting.tap(confirm, "立即预订");
        assertTrue(ParkTesting.showNext() instanceof ZLPayActivity);
        ParkTesting.tapInDialog("微信支付");
        // lastOrder is the order the pay screen created on the server; its channel is set once the
        // WeChat choice arrives, so the test waits for it before reading the amount.
        PayEndpoints.Order order = server.part(PayEndpoints.class).lastOrder();
        StandIn.waitFor(() -> order.channel != null);
        // compareTo and not equals, so an amount of 100.00 still matches 100.
        assertEquals(0, new BigDecimal("100").compareTo(order.amount));
        assertFalse(order.paid);

        // Marks the order paid on the server before the app hears WeChat's answer 0, the success
        // code.
        server.part(PayEndpoints.class).setPaid(order.orderNo);
        ParkTesting.weChatAnswers(0);
        Activity detail = ParkTesting.showNext();
        assertTrue(detail instanceof OrderDetailActivity);
        ParkTesting.waitForText(detail, "待使用");
        // Each tap comes before a wait for the text it should bring into view: the room's name
        // after the third toggle, the pay channel and amount after the fourth.
        ParkTesting.tap(detail.findViewById(R.id.iv_third_show));
        ParkTesting.waitForText(detail, "Meeting Room A");
        ParkTesting.tap(detail.findViewById(R.id.iv_fourth_show));
        ParkTesting.waitForText(detail, "微信");
        ParkTesting.waitForText(detail, "100元");

        // cancelled more than two hours before: refunded in full
        ParkTesting.tap(detail, "取消订单");
        // The dialog must promise a full refund before the cancel is confirmed.
        ParkTesting.waitForDialogText("取消后将全额退款");
        ParkTesting.tapInDialog("确定");
        ParkTesting.waitForText(detail, "已取消");
        // Looks only inside the refund container, so the 100 found is the refund and not the order
        // amount shown elsewhere.
        ParkTesting.waitForText(detail.findViewById(R.id.refund_container), "100");
    }

    @Test
    public void aCancelTheServerRefuses_isNotShownAsDone() throws Exception {
        Activity list = start();
        ParkTesting.installWeChat();
        RentalSteps.tapInRow(list, "Meeting Room A", "预约");
        Activity reserve = ParkTesting.showNext();
        // One hour only, 50, since the test is about the cancel, not the price.
        RentalSteps.tapFreeCells((ScheduleView) reserve.findViewById(R.id.schedule_view), 1, RentalSteps.showTomorrow(reserve));
        ParkTesting.tap(reserve, "下一步");
        ParkTesting.tap(ParkTesting.showNext(), "立即预订");
        ParkTesting.showNext();
        ParkTesting.tapInDialog("微信支付");
        PayEndpoints.Order order = server.part(PayEndpoints.class).lastOrder();
        StandIn.waitFor(() -> order.channel != null);
        server.part(PayEndpoints.class).setPaid(order.orderNo);
        ParkTesting.weChatAnswers(0);
        Activity detail = ParkTesting.showNext();
        ParkTesting.waitForText(detail, "待使用");
        // meanwhile the order is cancelled from another phone of the user's
        Activity other = ParkTesting.show(new android.content.Intent(detail.getIntent()));
        ParkTesting.tap(other, "取消订单");
        ParkTesting.tapInDialog("确定");
        ParkTesting.waitForText(other, "已取消");
        ParkTesting.tap(detail, "取消订单");
        ParkTesting.tapInDialog("确定");
        // Waits for the dialog to close, so the toast read next comes from this cancel.
        StandIn.waitFor(() -> Screen.dialog() == null);
        assertEquals("订单不可取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reserveWithApproval_thenPayFromMyReservations() throws Exception {
        Activity list = start();
        ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.recycler_view)).scrollToPosition(2);
        RentalSteps.tapInRow(list, "Board Room", "预约");
        Activity reserve = ParkTesting.showNext();
        RentalSteps.tapFreeCells((ScheduleView) reserve.findViewById(R.id.schedule_view), 1, RentalSteps.showTomorrow(reserve));
        ParkTesting.tap(reserve, "下一步");
        Activity confirm = ParkTesting.showNext();
        ParkTesting.waitForText(confirm, "Board Room");
        // Board Room confirms with "立即申请" instead of "立即预订": it starts a workflow case and no
        // payment.
        ParkTesting.tap(confirm, "立即申请");
        // the request is a case of the park's workflow
        Activity flowCase = ParkTesting.showNext();
        assertTrue(flowCase instanceof FlowCaseSimpleDetailActivity);
        ParkTesting.waitForText(flowCase, "预订 Board Room");
        // The case id from the workflow screen's intent, 0 if absent; it builds the staff's link
        // below.
        long caseId = flowCase.getIntent().getLongExtra("flowCaseId", 0);

        // the park's staff approves it (the task reaches them as a notice opening the case)
        ParkTesting.logOn(ParkTesting.ADA);
        // Opens the case by route, as the notice would; flowUserType=processor opens it for the
        // one who handles it.
        Activity task = ParkTesting.open("zl://workflow/detail?flowCaseId=" + caseId + "&moduleId=40400&flowUserType=processor");
        ParkTesting.waitForText(task, "预订 Board Room");
        ParkTesting.tap(task, "同意");
        ParkTesting.tapInDialog("确定");
        ParkTesting.waitForText(task, "已完成");

        // the user pays it from the reservations
        ParkTesting.logOn(ParkTesting.CAI);
        // The list is opened again under Cai, after the log on as Ada.
        list = RentalSteps.openList();
        shadowOf(list).clickMenuItem(R.id.action_reservation_record);
        Activity records = ParkTesting.showNext();
        assertTrue(records instanceof ReservationRecordActivity);
        // a look at the last tab and back builds the unpaid tab's view anew
        android.support.v4.view.ViewPager tabs = (android.support.v4.view.ViewPager) records.findViewById(R.id.pager);
        // Item 3 is the last tab; no smooth scroll, and idle after each move lets the pager attach
        // and detach its fragments.
        tabs.setCurrentItem(3, false);
        ParkTesting.idle();
        tabs.setCurrentItem(0, false);
        ParkTesting.idle();
        RentalSteps.touch(ParkTesting.waitForText(records, "Board Room"));
        Activity detail = ParkTesting.showNext();
        assertTrue(detail instanceof OrderDetailActivity);
        ParkTesting.installWeChat();
        ParkTesting.tap(detail, "去支付");
        assertTrue(ParkTesting.showNext() instanceof ZLPayActivity);
        ParkTesting.tapInDialog("微信支付");
        PayEndpoints.Order order = server.part(PayEndpoints.class).lastOrder();
        StandIn.waitFor(() -> order.channel != null);
        server.part(PayEndpoints.class).setPaid(order.orderNo);
        ParkTesting.weChatAnswers(0);
        // The same detail screen turns to "待使用" once paid.
        ParkTesting.waitForText(detail, "待使用");
        // paid, it leaves the unpaid tab
        android.support.v7.widget.RecyclerView unpaid = (android.support.v7.widget.RecyclerView) ((ReservationRecordActivity) records)
                .getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.recycler_view);
        // The records screen is still alive behind the detail, so its unpaid list must refresh
        // itself down to zero items.
        StandIn.waitFor(() -> unpaid.getAdapter().getItemCount() == 0);
    }

    @Test
    public void waterChosen_keepsItsStock() throws Exception {
        Activity list = start();
        RentalSteps.tapInRow(list, "Meeting Room A", "预约");
        Activity reserve = ParkTesting.showNext();
        RentalSteps.tapFreeCells((ScheduleView) reserve.findViewById(R.id.schedule_view), 1, RentalSteps.showTomorrow(reserve));
        ParkTesting.tap(reserve, "下一步");
        Activity confirm = ParkTesting.showNext();
        ParkTesting.waitForText(confirm, "矿泉水");
        // Worked number: 2 of 50 bottles chosen makes the screen show 48 (50 − 2).
        ParkTesting.type(confirm, R.id.et_choose_count, "2");
        ParkTesting.waitForText(confirm, "共48个");
        // the water's own page still shows all 50 in stock
        ParkTesting.tap(confirm, "矿泉水");
        // The dialog still reports 50, so the choice changes only what the confirmation screen
        // shows.
        ParkTesting.waitForDialogText("库存50");
    }

    @Test
    public void anHourTakenMeanwhile_isRefused() throws Exception {
        Activity list = start();
        RentalSteps.tapInRow(list, "Meeting Room A", "预约");
        Activity first = ParkTesting.showNext();
        // The day and the tapped hour are kept so the second screen can tap the same cell.
        long day = RentalSteps.showTomorrow(first);
        long hour = RentalSteps.tapFreeCells((ScheduleView) first.findViewById(R.id.schedule_view), 1, day);

        // the same hour is taken first from another screen
        RentalSteps.tapInRow(list, "Meeting Room A", "预约");
        Activity second = ParkTesting.showNext();
        RentalSteps.showDay(second, day);
        RentalSteps.tapCell((ScheduleView) second.findViewById(R.id.schedule_view), hour);
        ParkTesting.tap(second, "下一步");
        // The second screen reaches confirmation, so it holds the hour first.
        assertTrue(ParkTesting.showNext() instanceof OrderConfirmActivity);

        // Only now does the first screen go on, with an hour already taken.
        ParkTesting.tap(first, "下一步");
        StandIn.waitFor(() -> "所选时段不可预订".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the button is still enabled and no new screen was started.
        assertTrue(first.findViewById(R.id.btn_next_step).isEnabled());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
