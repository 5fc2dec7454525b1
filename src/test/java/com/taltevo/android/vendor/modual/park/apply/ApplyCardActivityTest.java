package com.taltevo.android.vendor.modual.park.apply;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.pay.ZLPayActivity;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.park.recharge.CardRechargeResultActivity;
import com.taltevo.android.vendor.modual.park.workflow.PaymentConfirmActivity;
import com.taltevo.android.vendor.modual.park.workflow.VerifyInfoActivity;
import com.taltevo.android.vendor.modual.park.ParkTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.server.ParkingEndpoints;
import standin.server.PayEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying for a monthly card in a lot that queues the applications. */
@RunWith(RobolectricTestRunner.class)
public class ApplyCardActivityTest {

    /**
     * Each test sets this from ParkTesting.start() before doing anything else.
     */
    private StandInServer server;

    /**
     * JUnit runs this after every test, whether its assertions passed or failed.
     */
    @After
    public void stop() {
        server.stop();
    }

    /** The user applies for a card in P1 (which queues the applications); gives the result screen. */
    private static Activity applyInP1(String phone, String name, String plate) {
        // logOn leaves the user's company as the current scene, which the park item needs in order
        // to open the lot screen.
        ParkTesting.logOn(phone);
        Activity park = ParkTesting.item("停车");
        // The lot name shows only after the lot data has arrived, so the apply tap that follows
        // finds its button.
        ParkTesting.waitForText(park, "Tech Park P1");
        ParkTesting.tap(park, "申请月卡");
        Activity apply = ParkTesting.showNext();
        // In P1 the apply button leads straight to the form; in P2 a card-type chooser comes
        // first.
        assertTrue(apply instanceof ApplyCardActivity);
        // The form is prefilled with the nickname that start() set on the server profile, so
        // seeing it means the user's data has loaded.
        ParkTesting.waitForText(apply, name);
        // Only the plate's tail is typed; the records list it with the province prefix, so "A1111"
        // is later found as "粤BA1111".
        ParkTesting.type(apply, R.id.et_car_no, plate);
        ParkTesting.type(apply, R.id.et_color, "白色");
        ParkTesting.tap(apply, "提交申请");
        // Submitting asks for confirmation in a dialog, and tapInDialog waits for that dialog to
        // show.
        ParkTesting.tapInDialog("确定");
        Activity result = ParkTesting.showNext();
        assertTrue(result instanceof ParkApplyResultActivity);
        return result;
    }

    @Test
    public void applyInAQueueLot_showsThePlaceInTheQueue() throws Exception {
        server = ParkTesting.start();
        // the first applicant has no one ahead; the next one has the first
        ParkTesting.waitForText(applyInP1(ParkTesting.CAI, "Cai Chen", "C3333"), "前面还有0人排队");
        ParkTesting.waitForText(applyInP1(ParkTesting.ADA, "Ada Admin", "A1111"), "前面还有1人排队");
        // and the application's case, opened from the records, shows it queueing at that place
        Activity park = ParkTesting.item("停车");
        ParkTesting.waitForText(park, "Tech Park P1");
        // The records are opened from the lot screen's options menu by clicking its item directly.
        shadowOf(park).clickMenuItem(R.id.menu_action_apply_card_record);
        // The row is found by ADA's plate, so this opens her application, which is second in the
        // queue.
        ParkTesting.tap(ParkTesting.waitForText(ParkTesting.showNext(), "粤BA1111"));
        Activity flowCase = ParkTesting.showNext();
        ParkTesting.waitForText(flowCase, "排队中");
        // The ranking holds the same number her result screen gave as the count of people ahead of
        // her.
        assertEquals("1", ((TextView) flowCase.findViewById(R.id.tv_ranking_num)).getText().toString());
        // withdrawn, it reads cancelled in its case and its record, and leaves the queue
        ParkTesting.tap(flowCase, "更多");
        // "更多" opens a popup window rather than a dialog, so its content view is searched for
        // exactly "撤销".
        ParkTesting.tap(ParkTesting.findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView(), "撤销", true));
        ParkTesting.tapInDialog("确定");
        TextView state = flowCase.findViewById(R.id.tv_state);
        // The state changes only after the server answers the withdrawal, so the test polls
        // instead of asserting at once.
        StandIn.waitFor(() -> "已取消".equals(state.getText().toString()));
        // GONE rather than INVISIBLE: a cancelled case takes the ranking block out of the layout.
        assertEquals(View.GONE, flowCase.findViewById(R.id.layout_ranking).getVisibility());
        // The menu item was clicked before, and a second click within the app's repeat guard would
        // be ignored, so the test waits for the guard to clear.
        Guards.waitForTap(park, R.id.menu_action_apply_card_record);
        shadowOf(park).clickMenuItem(R.id.menu_action_apply_card_record);
        ParkTesting.waitForText(ParkTesting.showNext(), "已取消");
        // A new application by ADA again has only CAI ahead (1, not 2), so the withdrawn
        // application no longer counts in the queue.
        ParkTesting.waitForText(applyInP1(ParkTesting.ADA, "Ada Admin", "A2222"), "前面还有1人排队");
    }

    @Test
    public void applyWithLicencePhotos() throws Exception {
        server = ParkTesting.start();
        // Installed now so that the pay screen later offers "微信支付".
        ParkTesting.installWeChat();
        // Storage and camera are granted up front, before any upload screen asks for a photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ParkTesting.logOn(ParkTesting.CAI);
        Activity park = ParkTesting.item("停车");
        // Tapping the current lot's name opens a dialog of lots, and picking P2 switches the
        // screen to that lot.
        ParkTesting.tap(park, "Tech Park P1");
        ParkTesting.tapInDialog("Tech Park P2");
        // the screen has the picked lot's card types (P2 has two), after the first lot's and its own came
        StandIn.waitFor(() -> {
            List<?> types = ReflectionHelpers.getField(park, "mParkingCardRequestTypeDTOs");
            return server.logLines().stream().filter(l -> l.endsWith("/parking/listParkingCardRequestTypes -> 200")
                    || l.endsWith("/parking/getParkingRequestCardConfig -> 200")).count() >= 4 && types != null && types.size() == 2;
        });
        // With two card types, the apply button opens the chooser rather than the form.
        ParkTesting.tap(park, "申请月卡");
        Activity choose = ParkTesting.showNext();
        assertTrue(choose instanceof ApplyCardChooseActivity);
        ParkTesting.tap(choose, "地面月卡");
        Activity apply = ParkTesting.showNext();
        ParkTesting.waitForText(apply, "Cai Chen");
        ParkTesting.type(apply, R.id.et_car_no, "C3333");
        ParkTesting.type(apply, R.id.et_color, "白色");
        ParkTesting.tap(apply, "提交申请");
        ParkTesting.tapInDialog("确定");
        // After confirming, P2 asks for the agreement and then four uploads in turn: business
        // licence, ID, vehicle licence and driver licence.
        Activity agreement = ParkTesting.showNext();
        assertTrue(agreement instanceof AgreementActivity);
        // The agreement is accepted by tapping its container view, which tap() clicks as the
        // nearest clickable view.
        ParkTesting.tap(agreement.findViewById(R.id.agree_container));
        Activity biz = ParkTesting.showNext();
        assertTrue(biz instanceof UploadBizLicenseActivity);
        photo(biz, "点击上传营业执照");
        ParkTesting.tap(biz, "下一步");
        Activity id = ParkTesting.showNext();
        assertTrue(id instanceof UploadIDActivity);
        photo(id, "点击上传身份证正面");
        photo(id, "点击上传身份证反面");
        ParkTesting.type(id, R.id.et_identity_card, "440300199001011234");
        ParkTesting.tap(id, "下一步");
        Activity vehicle = ParkTesting.showNext();
        assertTrue(vehicle instanceof UploadVehicleLicenseActivity);
        photo(vehicle, "点击上传行驶证主页");
        photo(vehicle, "点击上传行驶证副页");
        ParkTesting.tap(vehicle, "下一步");
        Activity driver = ParkTesting.showNext();
        assertTrue(driver instanceof UploadDriverLicenseActivity);
        photo(driver, "点击上传驾驶证主页");
        photo(driver, "点击上传驾驶证副页");
        ParkTesting.tap(driver, "下一步");
        Activity done = ParkTesting.showNext();
        assertTrue(done instanceof UploadSuccessActivity);

        // the lot's staff agree; the applicant follows the application and pays the opening fee
        server.part(ParkingEndpoints.class).approveCardRequest("粤BC3333");
        Activity again = ParkTesting.item("停车");
        ParkTesting.waitForText(again, "Tech Park P2");
        shadowOf(again).clickMenuItem(R.id.menu_action_apply_card_record);
        Activity progress = ParkTesting.showNext();
        assertTrue(progress instanceof ApplyProgressActivity);
        ParkTesting.tap(ParkTesting.waitForText(progress, "粤BC3333"));
        Activity flowCase = ParkTesting.showNext();
        ParkTesting.waitForText(flowCase, "审核通过，待办理");
        // the uploaded papers open from their row, by its word
        ParkTesting.tap(flowCase, "查看认证资料");
        assertTrue(ParkTesting.showNext() instanceof VerifyInfoActivity);
        // at the "succeeded" node the case's last button opens the payment of the opening fee, and is named so
        ParkTesting.tap(flowCase, "更多");
        ParkTesting.tap(ParkTesting.findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView(), "支付开卡费", true));
        Activity confirm = ParkTesting.showNext();
        assertTrue(confirm instanceof PaymentConfirmActivity);
        ParkTesting.waitForText(confirm, "￥200元");
        ParkTesting.tap(confirm, "立即支付");
        assertTrue(ParkTesting.showNext() instanceof ZLPayActivity);
        ParkTesting.tapInDialog("微信支付");
        PayEndpoints.Order order = server.part(PayEndpoints.class).lastOrder();
        StandIn.waitFor(() -> "wechat".equals(order.channel));
        // No card exists yet for this plate, so the card checked after payment is the one the paid
        // opening fee created.
        assertNull(server.part(ParkingEndpoints.class).cardOf(12, "粤BC3333"));
        // The order is marked paid before WeChat answers, so the app finds it paid when it checks
        // after the answer.
        server.part(PayEndpoints.class).setPaid(order.orderNo);
        // Error code 0 is the success answer that WXPayEntryActivity passes on to the pay flow.
        ParkTesting.weChatAnswers(0);
        assertTrue(ParkTesting.showNext() instanceof CardRechargeResultActivity);
        assertNotNull(server.part(ParkingEndpoints.class).cardOf(12, "粤BC3333"));
    }

    @Test
    public void backFromAPhotoStep_nextAgainOpensItWithThePhotosOnce() throws Exception {
        server = ParkTesting.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ParkTesting.logOn(ParkTesting.ADA);
        Activity park = ParkTesting.item("停车");
        ParkTesting.tap(park, "Tech Park P1");
        ParkTesting.tapInDialog("Tech Park P2");
        StandIn.waitFor(() -> {
            List<?> types = ReflectionHelpers.getField(park, "mParkingCardRequestTypeDTOs");
            return server.logLines().stream().filter(l -> l.endsWith("/parking/listParkingCardRequestTypes -> 200")
                    || l.endsWith("/parking/getParkingRequestCardConfig -> 200")).count() >= 4 && types != null && types.size() == 2;
        });
        ParkTesting.tap(park, "申请月卡");
        ParkTesting.tap(ParkTesting.showNext(), "地面月卡");
        Activity apply = ParkTesting.showNext();
        ParkTesting.waitForText(apply, "Ada Admin");
        ParkTesting.type(apply, R.id.et_car_no, "A1111");
        ParkTesting.type(apply, R.id.et_color, "黑色");
        ParkTesting.tap(apply, "提交申请");
        ParkTesting.tapInDialog("确定");
        ParkTesting.tap(ParkTesting.showNext().findViewById(R.id.agree_container));
        Activity biz = ParkTesting.showNext();
        photo(biz, "点击上传营业执照");
        ParkTesting.tap(biz, "下一步");
        // Finishing the next step's screen stands for the user going back to the business-licence
        // step.
        ParkTesting.showNext().finish();
        // back on a step, its screen is free and its next step opens again, with this step's photos once
        assertFalse(((Dialog) ReflectionHelpers.getField(biz, "mProgressDialog")).isShowing());
        ParkTesting.tap(biz, "下一步");
        Activity id = ParkTesting.showNext();
        assertTrue(id instanceof UploadIDActivity);
        photo(id, "点击上传身份证正面");
        photo(id, "点击上传身份证反面");
        ParkTesting.type(id, R.id.et_identity_card, "440300199001011234");
        ParkTesting.tap(id, "下一步");
        ParkTesting.showNext().finish();
        assertFalse(((Dialog) ReflectionHelpers.getField(id, "mProgressDialog")).isShowing());
        ParkTesting.tap(id, "下一步");
        Activity vehicle = ParkTesting.showNext();
        // One business-licence photo plus two ID photos gives 3; carrying the earlier photos a
        // second time would give more.
        assertEquals(3, vehicle.getIntent().getParcelableArrayListExtra("attachments").size());
    }

    /**
     * Taps the upload box, chooses the album in the dialog, then pickPhoto writes a JPEG to the
     * path the app asked for and returns OK.
     */
    private static void photo(Activity activity, String box) throws Exception {
        ParkTesting.tap(activity, box);
        ParkTesting.tapInDialog("从相册选择");
        ParkTesting.pickPhoto(activity);
    }
}
