/*
 * Scanner screen for the logon flow. When the decode yields text, it beeps or vibrates, posts that
 * text as a ScanLogonIdSucEvent through EventBus and closes itself. A null or empty decode is sent
 * back to the inherited handler as decode_failed.
 */
package com.taltevo.android.scan.logon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;

import com.taltevo.android.R;
import com.taltevo.android.support.qrcode.CaptureActivity;
import com.taltevo.android.tools.Utils;
import com.google.zxing.Result;

import org.greenrobot.eventbus.EventBus;

public class LogonCaptureActivity extends CaptureActivity {

	public static void actionActivity(Activity activity) {
		// The scanner opens only when the inherited permission check returns true; otherwise this
		// call does nothing.
		boolean checkCameraPermission = checkCameraPermission(activity);
		if(checkCameraPermission) {
			Intent intent = new Intent(activity, LogonCaptureActivity.class);
			activity.startActivity(intent);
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
		// A result with no usable text is reported as a failed decode, and nothing is posted.
		if (rawResult == null || Utils.isNullString(rawResult.getText())) {
			Message message = Message.obtain(getHandler(), R.id.decode_failed);
			message.sendToTarget();
			return ;
		}

		playBeepSoundAndVibrate();
		EventBus.getDefault().post(new ScanLogonIdSucEvent(rawResult.getText()));
		finish();
	}
}
