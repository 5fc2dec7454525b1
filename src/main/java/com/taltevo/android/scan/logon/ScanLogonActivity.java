/*
 * Completes a logon after a scan through two chained requests. The first sends the launching JSON
 * to fetch a key. The second sends the returned string as the message of a blocking event
 * addressed to the scanned subject id. Both requests use this activity as their callback and are
 * told apart by their ids. A loading scene is shown until the chain ends. Success posts
 * LogonSucByScanEvent and shows the success panel. If the first request fails, a retryable failed
 * scene is shown; if the second fails, the failed panel shows the server's description.
 */
package com.taltevo.android.scan.logon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.scan.logon.request.BlockingEventRequest;
import com.taltevo.android.scan.logon.request.GetSecretKeyForScanRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.messaging.BlockingEventCommand;
import com.taltevo.rest.messaging.GetSercetKeyForScanCommand;

import org.greenrobot.eventbus.EventBus;

public class ScanLogonActivity extends BaseFragmentActivity implements RestCallback{

	private static final String KEY_SUBJECT_ID = "subjectId";
	private static final String KEY_JSON_STRING = "jsonString";

	/**
	 * These ids route each callback to the right step, so the two values must stay distinct.
	 */
	private static final int REQUEST_SECRET_ID= 1;
	private static final int REQUEST_LOGON_ID= 2;

	private FrameLayout mRoot;
	private FrameLayout mLayoutContent;
	private View mLayoutSuccess;
	private View mLayoutFailed;
	private UiSceneView mUiSceneView;

	private TextView mBtnComplete, mBtnRetryScan, mTvFailedDes;

	private String mJsonStr;
	private String mSubjectId;

	public static void actionActivity(Context context, String subjectId, String jsonStr) {
		Intent intent = new Intent(context, ScanLogonActivity.class);
		intent.putExtra(KEY_SUBJECT_ID, subjectId);
		intent.putExtra(KEY_JSON_STRING, jsonStr);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_logon_layout);
		setSupportHomeButtonFinish(false);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
		}
		// parseData must run before the first request, which reads mJsonStr. initView must also
		// come first, because the callbacks use mUiSceneView and the panels.
		parseData();
		initView();

		getSecretKeyRequest();
	}

	private void parseData() {
		mSubjectId = getIntent().getStringExtra(KEY_SUBJECT_ID);
		mJsonStr = getIntent().getStringExtra(KEY_JSON_STRING);
	}

	private void initView() {

		mRoot = (FrameLayout) findViewById(R.id.root);
		mLayoutContent = (FrameLayout) findViewById(R.id.layout_content);

		mBtnComplete = (TextView) findViewById(R.id.btn_complete);
		mTvFailedDes = (TextView) findViewById(R.id.tv_failed_des);
		mBtnRetryScan = (TextView) findViewById(R.id.btn_retry_scan);

		mLayoutSuccess = findViewById(R.id.layout_success);
		mLayoutFailed = findViewById(R.id.layout_failed);

		// Both result panels stay hidden until the blocking request reports back.
		mLayoutSuccess.setVisibility(View.GONE);
		mLayoutFailed.setVisibility(View.GONE);

		mUiSceneView = new UiSceneView(this, mLayoutContent);
		mRoot.addView(mUiSceneView.getView());
		mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
		mUiSceneView.setOnRetryListener(new UiSceneView.OnUiSceneRetryListener() {
			@Override
			public void onUiSceneRetry() {
				// A retry repeats only the key request; on success, that request starts the
				// blocking request again by itself.
				mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
				getSecretKeyRequest();
			}
		});

		setOnClickListener();
	}

	private void setOnClickListener() {
		mBtnComplete.setOnClickListener(mMildClickListener);
		mBtnRetryScan.setOnClickListener(mMildClickListener);
	}

	@Override
	public boolean onOptionsItemMildSelected(MenuItem item) {
		boolean retValue;
		// The home item closes the screen with a close animation; every other item goes to the
		// base class.
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.activity_close_enter, 0);
			retValue = true;
		} else {
			retValue = super.onOptionsItemMildSelected(item);
		}
		return retValue;
	}

	private MildClickListener mMildClickListener = new MildClickListener() {
		@Override
		public void onMildClick(View v) {
			// Both buttons simply close this screen, so a new scan has to be started from the
			// screen that launched it.
			switch (v.getId()) {
				case R.id.btn_complete:
					finish();
					break;
				case R.id.btn_retry_scan:
					finish();
					break;
			}
		}
	};

	private void getSecretKeyRequest() {
		GetSercetKeyForScanCommand command = new GetSercetKeyForScanCommand();
		// The launching JSON is sent unchanged; if the intent had no such extra, mJsonStr is null
		// here.
		command.setArgs(mJsonStr);
		GetSecretKeyForScanRequest request = new GetSecretKeyForScanRequest(this, command);
		request.setId(REQUEST_SECRET_ID);
		request.setRestCallback(ScanLogonActivity.this);
		executeRequest(request.call());
	}

	private void blockingRequest(String message) {
		BlockingEventCommand command = new BlockingEventCommand();
		command.setMessage(message);
		// The subject id is the text read by the scanner.
		command.setSubjectId(mSubjectId);
		command.setTimeOut(1000); // 超时时间

		BlockingEventRequest request = new BlockingEventRequest(this, command);
		request.setId(REQUEST_LOGON_ID);
		request.setRestCallback(ScanLogonActivity.this);
		executeRequest(request.call());
	}

	@Override
	public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
		switch (request.getId()){
			case REQUEST_SECRET_ID:
				// The cast assumes the key request yields a StringRestResponse; its body becomes
				// the message of the blocking event.
				StringRestResponse stringRestResponse = (StringRestResponse) response;
				String message = stringRestResponse.getResponse();
				blockingRequest(message);
				break;
			case REQUEST_LOGON_ID:
				// Posting this event lets PcLogonStepActivity close itself, while this screen
				// stays open on its success panel.
				EventBus.getDefault().post(new LogonSucByScanEvent());
				mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
				mLayoutFailed.setVisibility(View.GONE);
				mLayoutSuccess.setVisibility(View.VISIBLE);
				break;
		}
		// Every response is reported as handled, whatever its id.
		return true;
    }

	@Override
	public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
		switch (request.getId()){
			case REQUEST_SECRET_ID:
				mUiSceneView.setFailedMsg("数据加载失败");
				mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
				break;
			case REQUEST_LOGON_ID:
				// The scene is set to LOADING_SUCCESS even on this failure. That way the failed
				// panel with its own text is shown instead of the scene's retry, and retrying
				// means scanning again.
				mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
				mLayoutFailed.setVisibility(View.VISIBLE);
				mLayoutSuccess.setVisibility(View.GONE);
				// When the request carries no error description, a fixed default message is shown.
				mTvFailedDes.setText(Utils.isNullString(request.getErrDesc()) ? "扫码失败，请稍候重试" : request.getErrDesc());
				break;
		}
		return true;
	}

	@Override
	public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
	}
}
