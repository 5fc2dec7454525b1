/*
 * Drives the PC-code scanners through the camera path. openCamera creates the scanner's preview
 * surface and pulls CameraManager's camera out by reflection. showToCamera renders a QR code into
 * one NV21 preview frame and feeds it through the shadow camera's preview callback, so decoding
 * runs as on a device. Two tests reach the logon scanner from a club's settings through
 * openLogonScanner, one with a live PC session and one with a removed session. One follows an
 * approval form's attachment field to the PC upload steps and back, and the last posts
 * SyncFileCompleteEvent straight to FileUploadActivity and then recreates it.
 */
package com.taltevo.android.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltevo.android.R;
import com.taltevo.android.group.ClubSettingActivity;
import com.taltevo.android.scan.logon.LogonCaptureActivity;
import com.taltevo.android.scan.upload.BusinessUploadInfo;
import com.taltevo.android.scan.upload.FileUploadActivity;
import com.taltevo.android.scan.upload.SyncFileCompleteEvent;
import com.taltevo.android.support.qrcode.CaptureActivity;
import com.taltevo.android.support.qrcode.camera.CameraManager;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.contentserver.UploadFileInfo;

import org.junit.After;
import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;

import standin.server.StandInServer;
import standin.server.WebEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A PC shows a code (a session of the stand-in); the phone scans it with the camera: to log the PC
 * on as the user (from a club's settings), or to take the files the PC uploads into a form's file
 * field (an approval form).
 */
@RunWith(RobolectricTestRunner.class)
public class PcStepActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    /** The scanner's surface appears: it opens the camera and starts decoding its preview. */
    private static Camera openCamera(CaptureActivity scanner) throws Exception {
        // Calling surfaceCreated by hand is what opens the camera here. The camera is then read
        // from CameraManager's private camera field, which must exist under that name or
        // getDeclaredField throws.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraManager.get());
    }

    /** The camera sees the code: one preview frame (NV21) of it. */
    private static void showToCamera(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the camera's own preview size, so it fills the frame exactly and
        // every pixel maps to one luma byte.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a Y plane of width*height bytes, followed by interleaved VU at quarter
        // resolution, which is width*height/2 bytes. For example, a 640x480 preview gives 307200 +
        // 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            int x = i % size.width;
            int y = i / size.width;
            // Bytes with y at or past height fall in the chroma part and get 128, neutral colour.
            // In the luma part a dark module becomes 0 and a light one 255. The short-circuit
            // means code.get is only called for rows inside the matrix.
            frame[i] = (byte) (y >= size.height ? 128 : code.get(x, y) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Ada opens "log on a PC" from her club's settings and the scanner from its steps screen. */
    private Activity[] openLogonScanner() {
        // The club is created over the API as Ada before she logs on in the app. Its /group/get
        // JSON then goes into the data extra, with key_type set to byte 0.
        long club = SocialTesting.call(server, ServicesTesting.ADA, "/group/create", "privateFlag", "0", "clubType", "0",
                "joinPolicy", "0", "name", "Chess Club").get("id").getAsLong();
        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity settings = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), ClubSettingActivity.class)
                .putExtra("data", SocialTesting.call(server, ServicesTesting.ADA, "/group/get", "groupId", String.valueOf(club)).toString())
                .putExtra("key_type", (byte) 0));
        settings.findViewById(R.id.layout_logon).performClick();
        Activity steps = AppStart.showNext();
        steps.findViewById(R.id.btn_scan).performClick();
        // Returns the steps screen first and the scanner second; callers index into the array in
        // that order.
        return new Activity[]{steps, AppStart.showNext()};
    }

    @Test
    public void logOnAPcFromAClubsSettings() throws Exception {
        server = ServicesTesting.start();
        String pc = server.part(WebEndpoints.class).openPcSession(false);
        Activity[] screens = openLogonScanner();
        Activity steps = screens[0];
        LogonCaptureActivity scanner = (LogonCaptureActivity) screens[1];

        Camera camera = openCamera(scanner);
        // a code without text is not the PC's: the scanner goes on looking
        scanner.handleDecode(new Result("", null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(!scanner.isFinishing());
        showToCamera(camera, pc);
        // The scanner finishing shows that it took the code. The result screen is the next
        // activity started after it.
        StandIn.waitFor(scanner::isFinishing);
        Activity result = AppStart.showNext();
        StandIn.waitFor(() -> result.findViewById(R.id.layout_success).isShown());
        // The server's session for this code must now hold Ada's user id, and the steps screen
        // must close along with the scanner.
        assertEquals(Long.valueOf(SocialTesting.uid(server, ServicesTesting.ADA)), server.part(WebEndpoints.class).pcSessions.get(pc).loggedOnUser);
        assertTrue(steps.isFinishing());
    }

    @Test
    public void aPcCodeThatExpired_showsTheServersWord_andTheStepsStayForAnotherScan() throws Exception {
        server = ServicesTesting.start();
        String pc = server.part(WebEndpoints.class).openPcSession(false);
        // Removing the session right after opening it leaves a code the server no longer knows.
        // The app must report this with the server's message on the failure layout.
        server.part(WebEndpoints.class).pcSessions.remove(pc);
        Activity[] screens = openLogonScanner();
        showToCamera(openCamera((CaptureActivity) screens[1]), pc);
        StandIn.waitFor(screens[1]::isFinishing);
        Activity result = AppStart.showNext();
        StandIn.waitFor(() -> result.findViewById(R.id.layout_failed).isShown());
        assertTrue(Screen.text(result.findViewById(R.id.layout_failed)).contains("二维码已失效"));
        // Retry closes only the result screen, and the steps screen stays open for another scan.
        result.findViewById(R.id.btn_retry_scan).performClick();
        assertTrue(result.isFinishing());
        assertTrue(!screens[0].isFinishing());
    }

    @Test
    public void uploadFilesFromAPcIntoAnApprovalForm() throws Exception {
        server = ServicesTesting.start();
        // The session is opened with true here and with false in the logon tests. One file,
        // receipt.pdf, is queued on it for the phone to receive after the scan.
        String pc = server.part(WebEndpoints.class).openPcSession(true);
        server.part(WebEndpoints.class).pcSessions.get(pc).files.add(server.make(com.taltevo.rest.contentserver.UploadFileInfo.class,
                "fileName", "receipt.pdf", "uri", "cs://1/receipt.pdf", "url", server.getBaseUrl() + "/files/receipt.pdf"));
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity home = ServicesTesting.item("审批");
        ServicesTesting.tap(home, "发起审批");
        ServicesTesting.tap(ServicesTesting.next(), "费用报销");
        Activity form = ServicesTesting.next();
        View field = SocialTesting.waitForText(form, "附件");
        // Climbs up from the "附件" label until an ancestor holds media_type_chooser, so the tap
        // hits this field's chooser and not another field's.
        while (field.findViewById(R.id.media_type_chooser) == null) {
            field = (View) field.getParent();
        }
        ServicesTesting.tap(field.findViewById(R.id.media_type_chooser));
        Activity files = ServicesTesting.next();
        files.findViewById(R.id.btn_pc_upload).performClick();
        Activity steps = AppStart.showNext();
        steps.findViewById(R.id.btn_scan).performClick();
        CaptureActivity scanner = (CaptureActivity) AppStart.showNext();

        showToCamera(openCamera(scanner), pc);
        // In this flow the steps screen finishing, not the scanner, marks that the PC's files came
        // back. The file list must then show receipt.pdf.
        StandIn.waitFor(steps::isFinishing);
        SocialTesting.waitForText(files, "receipt.pdf");
        // The upload rules the phone sent to the session must carry limitCount 3, which comes from
        // the form's attachment field.
        assertTrue(server.part(WebEndpoints.class).pcSessions.get(pc).uploadRules.contains("\"limitCount\":3"));
        files.findViewById(R.id.btn_done).performClick();
        // returnResult hands the file list's result back to the form, which must then list the
        // file too.
        ServicesTesting.returnResult(form, files);
        SocialTesting.waitForText(form, "receipt.pdf");
    }

    @Test
    public void filesFromAPc_stayWhenTheFileListIsRecreated() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // The field is built in code and passed as JSON under jsonString, so FileUploadActivity
        // starts without the form or the PC steps in front of it.
        BusinessUploadInfo field = new BusinessUploadInfo();
        field.setTitle("附件");
        field.setLimitCount(3);
        ActivityController<FileUploadActivity> files = Robolectric.buildActivity(FileUploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileUploadActivity.class)
                        .putExtra("jsonString", GsonHelper.toJson(field))).setup();
        UploadFileInfo receipt = new UploadFileInfo();
        receipt.setFileName("receipt.pdf");
        // what the upload steps post once the PC has sent its files
        EventBus.getDefault().post(new SyncFileCompleteEvent(Collections.singletonList(receipt)));
        SocialTesting.waitForText(files.get(), "receipt.pdf");
        // the phone turns: the list is made again
        files.recreate();
        SocialTesting.waitForText(files.get(), "receipt.pdf");
        // Ends the activity's lifecycle before the next test.
        files.pause().stop().destroy();
    }
}
