package com.taltevo.android.modual.activity.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.taltevo.android.R;
import com.taltevo.android.cache.QrCodeCache;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.modual.activity.event.CancelSignUpEvent;
import com.taltevo.android.pay.ZLPayActivity;
import com.taltevo.android.router.Router;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.park.ParkTesting;
import com.taltevo.rest.common.CheckInActivityActionData;
import com.taltevo.rest.launchpad.ActionType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.server.ActivityEndpoints;
import standin.server.PayEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An event's detail, signing up (free and paid), paying later, cancelling and checking in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailActivityTest {

    /**
     * Tests also use it to change seeded events and to make endpoints throw.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = ServicesTesting.start();
    }

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    /** The event as a user reaches it: the official events, then a tap on it. */
    private Activity detail(String subject) {
        Activity list = ServicesTesting.item("Events");
        ServicesTesting.tap(list, subject);
        Activity detail = ServicesTesting.next();
        // Returns only after the text "| " followed by the subject appears, so callers get a
        // loaded detail.
        ServicesTesting.waitForText(detail, "| " + subject);
        return detail;
    }

    @Test
    public void detailShowsAttachmentsAndDownloadsOne() {
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity detail = detail("Spring Garden Fair");
        ServicesTesting.waitForText(detail, "Garden Court square");
        ServicesTesting.tap(detail, "查看附件");
        // the only attachment opens at once
        Activity info = ServicesTesting.next();
        ServicesTesting.waitForText(info, "programme.txt");
        info.findViewById(R.id.btn_view).performClick();
        // The server records download 101 first, and only then is the file asserted to exist in
        // FileManager's files directory.
        File file = new File(FileManager.getFilesDir(info), "programme.txt");
        StandIn.waitFor(() -> server.part(ActivityEndpoints.class).downloads.containsKey(101L));
        assertTrue(file.exists());
    }

    @Test
    public void signUpForAFreeEventThenCancel() {
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity detail = detail("Spring Garden Fair");
        ServicesTesting.tap(detail, "马上报名");
        Activity signUp = ServicesTesting.next();
        AppStart.type(signUp, R.id.name_edit_text, "Cai Chen");
        signUp.findViewById(R.id.sign_up_tv).performClick();
        // Back on the detail, the "报名人数" text and a shown btn_sign mark the signed-up state.
        ServicesTesting.waitForText(detail, "报名人数");
        StandIn.waitFor(() -> detail.findViewById(R.id.btn_sign).isShown());

        // the event needs check-in: the tool bar offers cancelling
        detail.findViewById(R.id.btn_cancel_sign_up_tool).performClick();
        ServicesTesting.tapInDialog("确定");
        // After the confirmation the "马上报名" offer returns and no "签到" text is left anywhere on the
        // screen.
        ServicesTesting.waitForText(detail, "马上报名");
        assertNull(ServicesTesting.findText(detail.getWindow().getDecorView(), "签到"));
    }

    /** Cai signs up for the paid cooking class; with no confirmation needed the sign-up screen opens the pay screen. */
    private Activity signUpAndPay() {
        Activity detail = detail("Cooking Class");
        ServicesTesting.tap(detail, "马上报名：¥30/人");
        Activity signUp = ServicesTesting.next();
        AppStart.type(signUp, R.id.name_edit_text, "Cai Chen");
        // pay_tv, not sign_up_tv, is the action the sign-up screen is expected to offer for the
        // priced event.
        signUp.findViewById(R.id.pay_tv).performClick();
        Activity pay = ServicesTesting.next();
        assertTrue(pay instanceof ZLPayActivity);
        return pay;
    }

    /** Pays order 770001 by WeChat: the pay stand-in answers unpaid until the test sets it paid. */
    private void payByWeChat() throws Exception {
        ServicesTesting.tapInDialog("微信支付");
        PayEndpoints.Order order = server.part(PayEndpoints.class).order("770001");
        // Waits until the app has asked for WeChat on the order, so setPaid acts on an order
        // already in that channel.
        StandIn.waitFor(() -> "wechat".equals(order.channel));
        server.part(PayEndpoints.class).setPaid("770001");
        ParkTesting.weChatAnswers(0);
        // ParkTesting.weChatAnswers delivers the WeChat reply, and the closing dialog is then
        // dismissed.
        ServicesTesting.tapInDialog("我知道了");
    }

    @Test
    public void signUpForAPaidEventAndPay() throws Exception {
        // WeChat is installed before the pay dialog that offers "微信支付" is reached.
        ParkTesting.installWeChat();
        ServicesTesting.logOn(ServicesTesting.CAI);
        signUpAndPay();
        payByWeChat();
        // paid: the detail offers cancelling and nothing to pay
        Activity again = detail("Cooking Class");
        StandIn.waitFor(() -> again.findViewById(R.id.btn_cancel_sign_up).isShown());
        assertNull(ServicesTesting.findText(again.getWindow().getDecorView(), "去支付"));
    }

    /** An event that needs confirmation is paid for later, from its detail, once the organiser confirmed. */
    @Test
    public void payLaterOnceTheOrganiserConfirms() throws Exception {
        ParkTesting.installWeChat();
        // Setting confirmFlag on seeded activity 2 changes the sign-up path: the test then submits
        // through next_tv and dismisses a dialog instead of reaching the pay screen.
        server.part(ActivityEndpoints.class).activities.get(2L).addProperty("confirmFlag", 1);
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity detail = detail("Cooking Class");
        ServicesTesting.tap(detail, "马上报名：¥30/人");
        Activity signUp = ServicesTesting.next();
        AppStart.type(signUp, R.id.name_edit_text, "Cai Chen");
        signUp.findViewById(R.id.next_tv).performClick();
        ServicesTesting.tapInDialog("我知道了");
        // ADA confirms roster 1 directly through the API, which stands for the organiser's
        // confirmation.
        SocialTesting.call(server, ServicesTesting.ADA, "/activity/confirm", "rosterId", "1");

        Activity again = detail("Cooking Class");
        ServicesTesting.tap(again, "去支付");
        assertTrue(ServicesTesting.next() instanceof ZLPayActivity);
        payByWeChat();
        // The "去支付" offer must disappear from the detail opened before paying.
        StandIn.waitFor(() -> ServicesTesting.findText(again.getWindow().getDecorView(), "去支付") == null);
    }

    /** Leaving the pay screen unpaid withdraws the sign-up (the cancel service runs): the event offers signing up again. */
    @Test
    public void leavingThePayScreenWithdrawsTheSignUp() {
        ServicesTesting.logOn(ServicesTesting.CAI);
        signUpAndPay().onBackPressed();
        // After leaving the pay screen unpaid, pending work runs first. The cancel service is then
        // run explicitly.
        AppStart.idle();
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.cancel_sign_up_activity");
        // The priced sign-up offer reappears on a newly opened detail.
        ServicesTesting.waitForText(detail("Cooking Class"), "马上报名：¥30/人");
    }

    /** Takes what the cancel service posts. */
    public static class Withdrawals {
        /**
         * Collects the CancelSignUpEvent instances the bus delivers, in the order they arrive.
         */
        public final List<CancelSignUpEvent> told = new ArrayList<>();

        @Subscribe
        public void onCancelSignUpEvent(CancelSignUpEvent event) {
            told.add(event);
        }
    }

    /** A withdrawal the server fails still reaches the listeners, with no activity in it. */
    @Test
    public void failedWithdrawalStillReachesTheListeners() {
        // Every cancelSignup call throws, so the service takes its failure path.
        server.on("/activity/cancelSignup", c -> {
            throw new IllegalStateException("server down");
        });
        ServicesTesting.logOn(ServicesTesting.CAI);
        Withdrawals withdrawals = new Withdrawals();
        EventBus.getDefault().register(withdrawals);
        signUpAndPay().onBackPressed();
        AppStart.idle();
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.cancel_sign_up_activity");
        // Unregistered before the asserts, so the default bus, which outlives this test, stops
        // holding the subscriber.
        EventBus.getDefault().unregister(withdrawals);
        assertEquals(1, withdrawals.told.size());
        // Exactly one event arrives, and its activity DTO is null.
        assertNull(withdrawals.told.get(0).getActivityDTO());
    }

    /** Checking in by the event's code before signing up, or while the server fails, says why and shows no success. */
    @Test
    public void refusedOrFailedCheckInSaysWhy() {
        ServicesTesting.logOn(ServicesTesting.CAI);
        // CAI has not signed up for activity 1, so the first check-in is refused with "未报名或报名未确认".
        String checkIn = "zl://activity/check-in?forumId=1&topicId=9001&activityId=1";
        Router.open(RuntimeEnvironment.getApplication(), checkIn);
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.check_in_activity");
        AppStart.idle();
        assertEquals("未报名或报名未确认", ShadowToast.getTextOfLatestToast());
        // The second attempt finds the checkin endpoint throwing and must show "网络连接失败" instead.
        server.on("/activity/checkin", c -> {
            throw new IllegalStateException("server down");
        });
        Router.open(RuntimeEnvironment.getApplication(), checkIn);
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.check_in_activity");
        AppStart.idle();
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        // After both attempts, the application's queue of started activities must be empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void checkInByScanningTheOrganisersCode() {
        // the organiser's sign-up list shows the event's check-in code
        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity roster = ServicesTesting.open("zl://activity/enroll-detail?activityId=1");
        // The key is the data's toString, so these three ids must match activity 1's check-in data
        // for the roster's cached code to be found.
        CheckInActivityActionData data = new CheckInActivityActionData();
        data.setActivityId(1L);
        data.setForumId(1L);
        data.setTopicId(9001L);
        // Waits until the roster screen has put the code into QrCodeCache.
        StandIn.waitFor(() -> QrCodeCache.getQrcodeDto(roster, ActionType.CHECKIN_ACTIVITY, data.toString()) != null);
        // what the camera will read off the organiser's screen
        String code = QrCodeCache.getQrcodeDto(roster, ActionType.CHECKIN_ACTIVITY, data.toString()).getUrl();

        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity detail = detail("Spring Garden Fair");
        ServicesTesting.tap(detail, "马上报名");
        Activity signUp = ServicesTesting.next();
        AppStart.type(signUp, R.id.name_edit_text, "Cai Chen");
        signUp.findViewById(R.id.sign_up_tv).performClick();
        StandIn.waitFor(() -> detail.findViewById(R.id.btn_sign).isShown());

        // With camera permission granted, btn_sign starts a scan, and that intent is answered as a
        // successful scan carrying the organiser's code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        detail.findViewById(R.id.btn_sign).performClick();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("key_result_qr_scan", true).putExtra("key_result_qr_data", code));
        // button_container is hidden once the check-in succeeds.
        StandIn.waitFor(() -> !detail.findViewById(R.id.button_container).isShown());
        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity list = ServicesTesting.open("zl://activity/enroll-detail?activityId=1");
        // The organiser's roster shows "已签到 1", so the check-in reached the server.
        ServicesTesting.waitForText(list, "已签到 1");
    }

    /** No sign-up is offered once the event is full, or once its sign-up time has passed. */
    @Test
    public void fullOrClosedEventOffersNoSignUp() {
        // Activity 1 is filled: maxQuantity 1 plus BEN's sign-up. Activity 3 gets a sign-up end
        // time already past.
        server.part(ActivityEndpoints.class).activities.get(1L).addProperty("maxQuantity", 1);
        SocialTesting.call(server, ServicesTesting.BEN, "/activity/signup", "activityId", "1", "realName", "Ben Baker");
        server.part(ActivityEndpoints.class).activities.get(3L).addProperty("signupEndTime", "2020-01-01 00:00:00");
        ServicesTesting.logOn(ServicesTesting.CAI);
        // Each case pairs a topic id opened by URL with the text its detail must show, and
        // btn_sign_up must be hidden in both.
        String[][] cases = {{"9001", "活动已报满"}, {"9003", "报名已截止"}};
        for (String[] c : cases) {
            Activity detail = ServicesTesting.open("zl://activity/d?forumId=1&topicId=" + c[0]);
            ServicesTesting.waitForText(detail, c[1]);
            assertFalse(detail.findViewById(R.id.btn_sign_up).isShown());
        }
    }
}
