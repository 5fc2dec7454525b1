/*
 * Reuses the QR capture screen with its menu hidden. On a readable code it hands the text on as
 * ScanUploadIdSucEvent and closes.
 */
package com.taltevo.android.scan.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;

import com.taltevo.android.R;
import com.taltevo.android.support.qrcode.CaptureActivity;
import com.taltevo.android.tools.Utils;
import com.google.zxing.Result;

import org.greenrobot.eventbus.EventBus;

/**
 * Scans the code a PC shows for uploading; its text is the upload id.
 */
public class UploadCaptureActivity extends CaptureActivity {

    public static void actionActivity(Activity activity) {
        // When the camera permission check returns false, the screen is not started.
        if (checkCameraPermission(activity)) {
            activity.startActivity(new Intent(activity, UploadCaptureActivity.class));
        }
    }

    @Override
    protected boolean isVisibleMenu() {
        return false;
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        viewfinderView.disableFlashlight();
        inactivityTimer.onActivity();
        // Missing or empty text counts as a failed decode, so decode_failed is sent to the capture
        // handler instead of finishing.
        if (rawResult == null || Utils.isNullString(rawResult.getText())) {
            Message.obtain(getHandler(), R.id.decode_failed).sendToTarget();
            return;
        }
        playBeepSoundAndVibrate();
        // Posted before finish, so PcUploadStepActivity, which sits beneath this screen, receives
        // it on the main thread.
        EventBus.getDefault().post(new ScanUploadIdSucEvent(rawResult.getText()));
        finish();
    }
}
