/*
 * Shows a read-only detail screen for one parking car verification record that arrives as JSON.
 * onCreate parses the JSON into a ParkingCarVerificationDTO and fills the plate, owner, company,
 * phone and creation-time views from whichever fields are present. It also wires the apply button
 * to reopen the same record in UploadVehicleActivity. No request is made, so the scene view goes
 * from LOADING straight to LOADING_SUCCESS inside onCreate.
 */
package com.taltevo.android.vendor.modual.park.vehicle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.parking.ParkingCarVerificationDTO;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 待授权 车辆详情
 */
public class VehicleDetailActivity extends BaseFragmentActivity {

	/**
	 * Shared static formatter gives minute precision, year-month-day hour:minute. SimpleDateFormat
	 * keeps internal state, and here it is only used from onCreate on the main thread.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	private String json;
	private ParkingCarVerificationDTO mDTO;
	private SubmitTextView mBtnApply;

	/**
	 * The json must be a ParkingCarVerificationDTO serialized with GsonHelper. onCreate reads it
	 * back under the same "json" key.
	 */
	public static void actionActivity(Context context, String json){
		Intent intent = new Intent(context, VehicleDetailActivity.class);
		intent.putExtra("json", json);
		context.startActivity(intent);
	}

	private TextView mTvPlateNumber;
	private TextView mTvOwnerName;
	private TextView mTvVendorName;
	private TextView mTvOwnerPhone;
	private TextView mTvCreateTime;
	private FrameLayout mFrameRoot;
	private UiSceneView mUiSceneView;
	private LinearLayout mContentContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_detail);

		mTvPlateNumber = (TextView) findViewById(R.id.tv_plate_number);
		mTvOwnerName = (TextView) findViewById(R.id.tv_owner_name);
		mTvVendorName = (TextView) findViewById(R.id.tv_vendor_name);
		mTvOwnerPhone = (TextView) findViewById(R.id.tv_owner_phone);
		mTvCreateTime = (TextView) findViewById(R.id.tv_create_time);

		mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
		mContentContainer = (LinearLayout) findViewById(R.id.content_container);
		// The scene view wraps the content container, and its view is layered into frame_root so
		// loading, empty and success states can replace the content.
		mUiSceneView = new UiSceneView(this, mContentContainer);
		mUiSceneView.setEmptyMsg(R.string.empty_hint_text);
		mFrameRoot.addView(mUiSceneView.getView());

		mBtnApply = (SubmitTextView) findViewById(R.id.btn_apply_to_verify);
		mBtnApply.setOnClickListener(new MildClickListener() {
			@Override
			public void onMildClick(View view) {
				// The button does nothing unless parsing produced a DTO. The record is
				// re-serialized and handed on, and this screen finishes so going back from the
				// upload screen skips it.
				if (mDTO != null) {
					String json = GsonHelper.toJson(mDTO);
					UploadVehicleActivity.actionActivity(VehicleDetailActivity.this, json);
					finish();
				}
			}
		});
		mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);

		json = getIntent().getStringExtra("json");
		// When this yields null, every field keeps its layout default, yet the screen is still
		// marked LOADING_SUCCESS below.
		mDTO = GsonHelper.fromJson(json, ParkingCarVerificationDTO.class);
		if (mDTO != null) {
			if (!Utils.isNullString(mDTO.getPlateNumber())) {
				mTvPlateNumber.setText(mDTO.getPlateNumber());
			}
			if (!Utils.isNullString(mDTO.getPlateOwnerName())) {
				mTvOwnerName.setText(mDTO.getPlateOwnerName());
			}
			if (!Utils.isNullString(mDTO.getRequestorEnterpriseName())) {
				mTvVendorName.setText(mDTO.getRequestorEnterpriseName());
			} else {
				// A missing enterprise name hides the whole company row instead of leaving an
				// empty value.
				findViewById(R.id.company_container).setVisibility(View.GONE);
			}
			if (!Utils.isNullString(mDTO.getPlateOwnerPhone())) {
				mTvOwnerPhone.setText(mDTO.getPlateOwnerPhone());
				// The tap-to-call listener is attached only when a phone number exists, so an
				// empty phone field is not clickable.
				mTvOwnerPhone.setOnClickListener(new MildClickListener() {
					@Override
					public void onMildClick(View v) {
						DeviceUtils.call(VehicleDetailActivity.this, mDTO.getPlateOwnerPhone());
					}
				});
			}

			// createTime may be absent; the null check keeps format from receiving null.
			if (mDTO.getCreateTime() != null) {
				mTvCreateTime.setText(FORMAT.format(mDTO.getCreateTime()));
			}
		}

		mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
	}
}
