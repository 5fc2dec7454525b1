/*
 * Step screen that starts a PC logon by scanning. It keeps the JSON string it was launched with
 * and opens LogonCaptureActivity when the scan button is pressed. When the scanner posts a
 * ScanLogonIdSucEvent, it forwards the scanned id and the stored JSON to ScanLogonActivity. It
 * closes itself when a LogonSucByScanEvent reports a finished logon.
 */
package com.taltevo.android.scan.logon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scan.PcStepActivity;
import com.taltevo.rest.user.SystemInfoResponse;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PcLogonStepActivity extends PcStepActivity {

	private static final String KEY_JSON_STRING = "jsonString";
	private String mJsonStr;

	public static void actionActivity(Activity activity, String jsonStr) {
		Intent intent = new Intent(activity, PcLogonStepActivity.class);
		intent.putExtra(KEY_JSON_STRING, jsonStr);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.dialog_bottom_in, R.anim.activity_open_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mJsonStr must be filled here, because onScanLogonIdSucEvent passes it on later.
		parseData();
	}

	private void parseData() {
		mJsonStr = getIntent().getStringExtra(KEY_JSON_STRING);
	}

	@Override
	protected String getLinkStr() {
		SystemInfoResponse response = LocalPreferences.getUserSystemInfo(this);
		// With no saved system info, the link is an empty string rather than null.
		return response == null ? "" : response.getScanForLogonServer();
	}

	@Override
	protected void onBtnScanClick() {
		LogonCaptureActivity.actionActivity(this);
	}

	@Override
	protected int getIcLinkRes() {
		return R.drawable.club_login_scan_steps1_instructions_icon;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onScanLogonIdSucEvent(ScanLogonIdSucEvent event) {
		ScanLogonActivity.actionActivity(PcLogonStepActivity.this,
				event.getLogonId(), mJsonStr);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLogonSucByScanEvent(LogonSucByScanEvent event) {
		finish();
	}
}
