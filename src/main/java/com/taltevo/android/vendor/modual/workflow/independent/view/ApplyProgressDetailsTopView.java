/*
 * Shows the header of a parking workflow case: a title plus applicant and vehicle rows read from
 * the JSON in the case's custom object. getView inflates the layout once and caches the child
 * views. bindData calls getView first if needed, then picks the DTO type from the case's refer
 * type and fills or hides each row. The raw JSON is kept so the info row can open
 * VerifyInfoActivity with it. ParkActivity.parkingLotMode sets that row's first visibility, but
 * bindData replaces it based on whether the parsed DTO has attachments.
 */
package com.taltevo.android.vendor.modual.workflow.independent.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.ParkActivity;
import com.taltevo.android.vendor.modual.park.workflow.VerifyInfoActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.common.EntityType;
import com.taltevo.rest.flow.FlowCaseBriefDTO;
import com.taltevo.rest.flow.FlowCaseDetailDTOV2;
import com.taltevo.rest.parking.ParkingCarVerificationDTO;
import com.taltevo.rest.parking.ParkingCardRequestDTO;
import com.taltevo.rest.parking.ParkingCardRequestStatus;
import com.taltevo.rest.parking.ParkingRequestFlowType;

import org.apache.commons.collections4.CollectionUtils;

public class ApplyProgressDetailsTopView extends BaseCaseInfoView {
	private static final String TAG = ApplyProgressDetailsTopView.class.getSimpleName();
	/**
	 * Holds the same constructor context as the inherited public mContext, which this field hides
	 * inside this class.
	 */
	private Context mContext;
	private TextView mTitle;
	/**
	 * Raw custom-object JSON from the last bound case. The info-row click handler reads it, so the
	 * row has nothing to open until bindData has set it.
	 */
	private String mJsonData;
	private LinearLayout mLayoutInfo;
	private TextView mTvState;
	private LinearLayout mLayoutRanking;
	private TextView mTvRankingNum;
	private TextView mTvCompany;
	private TextView mTvPlateNum;
	private TextView mTvCardType;
	private TextView mTvUserName;
	private TextView mTvMobile;
	private TextView mTvApartment;
	private TextView mTvInvoiceType;
	private TextView mTvBrand;
	private TextView mTvColor;
	private TextView mTvIdentity;
	private ParkingCardRequestDTO mData;
	private ParkingCarVerificationDTO mDTO;
	/**
	 * Refer type of the last bound case; it decides which DTO the JSON is parsed into.
	 */
	private String mReferType;
	public ApplyProgressDetailsTopView(Context context, Bundle bundle) {
		super(context, bundle);
		mContext = context;
	}

	@Override
	public View getView() {
		// Inflation and view lookups run only once; later calls return the cached container, so
		// the view fields stay valid across repeated bindData calls.
		if (mContainer == null) {
			mContainer = (ViewGroup) LayoutInflater.from(mContext).inflate(
					R.layout.view_apply_progress_details_top, null);
			mTitle = (TextView) mContainer.findViewById(R.id.case_title);
			mLayoutInfo = (LinearLayout) mContainer.findViewById(R.id.layout_info);
			mTvState = (TextView) mContainer.findViewById(R.id.tv_state);
			mLayoutRanking = (LinearLayout) mContainer.findViewById(R.id.layout_ranking);
			mTvRankingNum = (TextView) mContainer.findViewById(R.id.tv_ranking_num);
			mTvPlateNum = (TextView) mContainer.findViewById(R.id.tv_plate_num);
			mTvCardType = (TextView) mContainer.findViewById(R.id.tv_card_type);
			mTvUserName = (TextView) mContainer.findViewById(R.id.tv_user_name);
			mTvMobile = (TextView) mContainer.findViewById(R.id.tv_mobile);
			mTvIdentity = (TextView) mContainer.findViewById(R.id.tv_identity);
			mTvCompany = (TextView) mContainer.findViewById(R.id.tv_company);
			mTvApartment = (TextView) mContainer.findViewById(R.id.tv_apartment);
			mTvInvoiceType = (TextView) mContainer.findViewById(R.id.tv_invoice_type);
			mTvBrand = (TextView) mContainer.findViewById(R.id.tv_brand);
			mTvColor = (TextView) mContainer.findViewById(R.id.tv_color);
			// Queue mode hides the info row, and semi-automatic and intelligent modes show it; any
			// other mode keeps the layout's own default. bindData replaces this choice whenever
			// JSON is present.
			if (ParkActivity.parkingLotMode == ParkingRequestFlowType.QUEQUE.getCode()) {
				mLayoutInfo.setVisibility(View.GONE);
			} else if (ParkActivity.parkingLotMode == ParkingRequestFlowType.SEMI_AUTOMATIC.getCode()
					|| ParkActivity.parkingLotMode == ParkingRequestFlowType.INTELLIGENT.getCode()) {
				mLayoutInfo.setVisibility(View.VISIBLE);
			}
			mLayoutInfo.setOnClickListener(new MildClickListener() {
				@Override
				public void onMildClick(View v) {
					// Without JSON there is nothing to pass to the verification screen, so a short
					// toast is shown instead.
					if (TextUtils.isEmpty(mJsonData)) {
						ToastManager.showToastShort(mContext, "无相关数据包");
					} else {
						VerifyInfoActivity.actionActivity(mContext, mJsonData);
					}
				}
			});
		}
		return mContainer;
	}

	@Override
	public void bindData(Object object) {
		// Makes sure the view fields exist when bindData is called before getView.
		if (mContainer == null) {
			getView();
		}
		if (null != object) {
			// Brief and detail cases have the same getters but share no type here, so each is read
			// separately. Any other non-null object falls into the else-branch cast and throws
			// ClassCastException.
			if (object instanceof FlowCaseBriefDTO) {
				FlowCaseBriefDTO flowCaseDetailDTOV2 = (FlowCaseBriefDTO) object;
				mJsonData = flowCaseDetailDTOV2.getCustomObject();
				mReferType = flowCaseDetailDTOV2.getReferType();
				// A null or empty title hides the title view instead of showing blank text.
				if (!Utils.isNullString(flowCaseDetailDTOV2.getTitle())){
					mTitle.setText(flowCaseDetailDTOV2.getTitle());
				}else {
					mTitle.setVisibility(View.GONE);
				}
			}else {
				FlowCaseDetailDTOV2 flowCaseDetailDTOV2 = (FlowCaseDetailDTOV2) object;
				mJsonData = flowCaseDetailDTOV2.getCustomObject();
				mReferType = flowCaseDetailDTOV2.getReferType();
				if (!Utils.isNullString(flowCaseDetailDTOV2.getTitle())){
					mTitle.setText(flowCaseDetailDTOV2.getTitle());
				}else {
					mTitle.setVisibility(View.GONE);
				}
			}
			// With no JSON, only the title is updated, and every data row keeps its state from
			// before.
			if (!Utils.isNullString(mJsonData)) {
				// A case-insensitive match on the verification entity code selects
				// ParkingCarVerificationDTO; any other or missing refer type is parsed as
				// ParkingCardRequestDTO.
				if(!Utils.isNullString(mReferType) && EntityType.PARKING_CAR_VERIFICATION.getCode().equalsIgnoreCase(mReferType)){
					mDTO = GsonHelper.fromJson(mJsonData, ParkingCarVerificationDTO.class);

					// A vehicle verification has no request status, queue ranking, card type,
					// apartment, invoice, brand or color, so those rows are hidden whatever the
					// data holds.
					mContainer.findViewById(R.id.state_container).setVisibility(View.GONE);
					mLayoutRanking.setVisibility(View.GONE);
					mContainer.findViewById(R.id.layout_card_type).setVisibility(View.GONE);

					// Each field follows the same rule: non-empty text fills the row, otherwise
					// the row's whole container is hidden so no bare label remains.
					if (!Utils.isNullString(mDTO.getPlateNumber())) {
						mTvPlateNum.setText(mDTO.getPlateNumber());
					} else {
						mContainer.findViewById(R.id.plate_num_container).setVisibility(View.GONE);
					}
					if (!Utils.isNullString(mDTO.getPlateOwnerName())) {
						mTvUserName.setText(mDTO.getPlateOwnerName());
					} else {
						mContainer.findViewById(R.id.user_name_container).setVisibility(View.GONE);
					}
					final String mobile = mDTO.getPlateOwnerPhone();
					if (!Utils.isNullString(mobile)) {
						mTvMobile.setText(mobile);
						// setFlags replaces every paint flag with the underline flag alone, so
						// anti-aliasing has to be switched back on afterwards; swapping these two
						// lines would lose it.
						mTvMobile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						mTvMobile.getPaint().setAntiAlias(true);// 抗锯齿
						// The listener captures the final local number, so it dials the number
						// bound here rather than reading a field later.
						mTvMobile.setOnClickListener(new MildClickListener() {
							@Override
							public void onMildClick(View v) {
								if (!Utils.isNullString(mobile)){
									DeviceUtils.call(mContext, mobile);
								}
							}
						});
					} else {
						mContainer.findViewById(R.id.mobile_container).setVisibility(View.GONE);
					}
					if (!Utils.isNullString(mDTO.getRequestorEnterpriseName())) {
						mTvCompany.setText(mDTO.getRequestorEnterpriseName());
					} else {
						mContainer.findViewById(R.id.company_container).setVisibility(View.GONE);
					}
					mContainer.findViewById(R.id.apartment_container).setVisibility(View.GONE);
					mContainer.findViewById(R.id.invoice_type_container).setVisibility(View.GONE);
					mContainer.findViewById(R.id.brand_container).setVisibility(View.GONE);
					mContainer.findViewById(R.id.color_container).setVisibility(View.GONE);

					// The info row opens the attachment-based verification screen, so it is shown
					// only when the DTO lists at least one attachment; this replaces the
					// parking-mode choice made in getView.
					if (CollectionUtils.isEmpty(mDTO.getAttachments())){
						mLayoutInfo.setVisibility(View.GONE);
					}else {
						mLayoutInfo.setVisibility(View.VISIBLE);
					}

					if (!Utils.isNullString(mDTO.getIdentityCard())) {
						mTvIdentity.setText(mDTO.getIdentityCard());
					} else {
						mContainer.findViewById(R.id.id_container).setVisibility(View.GONE);
					}

				}else {
					mData = GsonHelper.fromJson(mJsonData, ParkingCardRequestDTO.class);
					// A missing status is treated as 0, so the byte comparisons below never unbox
					// null.
					byte status = 0;
					if (mData.getStatus() == null) {
						status = 0;
					}else {
						status = mData.getStatus();
					}

					// Maps the status code to its label, and only the queueing state shows the
					// ranking row. A status matching none of these codes leaves the earlier label
					// and ranking visibility as they were.
					if (status == ParkingCardRequestStatus.INACTIVE.getCode()) {
						mTvState.setText("已取消");
						mLayoutRanking.setVisibility(View.GONE);
					} else if (status == ParkingCardRequestStatus.AUDITING.getCode()) {
						mTvState.setText("待审核");
						mLayoutRanking.setVisibility(View.GONE);
					} else if (status == ParkingCardRequestStatus.QUEUEING.getCode()) {
						mTvState.setText("排队中");
						mLayoutRanking.setVisibility(View.VISIBLE);
					} else if (status == ParkingCardRequestStatus.PROCESSING.getCode()) {
						mTvState.setText("待办理");
						mLayoutRanking.setVisibility(View.GONE);
					} else if (status == ParkingCardRequestStatus.SUCCEED.getCode()) {
						mTvState.setText("办理成功");
						mLayoutRanking.setVisibility(View.GONE);
					} else if (status == ParkingCardRequestStatus.OPENED.getCode()) {
						mTvState.setText("已开通");
						mLayoutRanking.setVisibility(View.GONE);
					}

					// A null ranking hides the row even in the queueing state: QUEUEING with
					// ranking 3 shows "3", while QUEUEING with no ranking shows no row.
					if (mData.getRanking() == null) {
						mLayoutRanking.setVisibility(View.GONE);
					}else {
						mTvRankingNum.setText(String.valueOf(mData.getRanking()));
					}

					if (!Utils.isNullString(mData.getPlateOwnerEntperiseName())) {
						mTvCompany.setText(mData.getPlateOwnerEntperiseName());
					} else {
						mContainer.findViewById(R.id.company_container).setVisibility(View.GONE);
					}

					if (!Utils.isNullString(mData.getPlateNumber())) {
						mTvPlateNum.setText(mData.getPlateNumber());
					} else {
						mContainer.findViewById(R.id.plate_num_container).setVisibility(View.GONE);
					}
					if (!Utils.isNullString(mData.getCardTypeName())) {
						mTvCardType.setText(mData.getCardTypeName());
					} else {
						mContainer.findViewById(R.id.layout_card_type).setVisibility(View.GONE);
					}
					if (!Utils.isNullString(mData.getPlateOwnerName())) {
						mTvUserName.setText(mData.getPlateOwnerName());
					} else {
						mContainer.findViewById(R.id.user_name_container).setVisibility(View.GONE);
					}
					final String mobile = mData.getPlateOwnerPhone();
					if (!Utils.isNullString(mobile)) {
						mTvMobile.setText(mobile);
						mTvMobile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						mTvMobile.getPaint().setAntiAlias(true);// 抗锯齿
						mTvMobile.setOnClickListener(new MildClickListener() {
							@Override
							public void onMildClick(View v) {
								if (!Utils.isNullString(mobile)){
									DeviceUtils.call(mContext, mobile);
								}
							}
						});
					} else {
						mContainer.findViewById(R.id.mobile_container).setVisibility(View.GONE);
					}
					if (!Utils.isNullString(mData.getApartmentName())) {
						mTvApartment.setText(mData.getApartmentName());
					} else {
						mContainer.findViewById(R.id.apartment_container).setVisibility(View.GONE);
					}
					if (!Utils.isNullString(mData.getInvoiceName())) {
						mTvInvoiceType.setText(mData.getInvoiceName());
					} else {
						mContainer.findViewById(R.id.invoice_type_container).setVisibility(View.GONE);
					}
					// Brand and series are joined with no separator, and an empty part is dropped:
					// brand "X" with no series shows "X". The row is hidden only when both are
					// empty.
					if (Utils.isNullString(mData.getCarBrand()) && Utils.isNullString(mData.getCarSerieName())) {
						mContainer.findViewById(R.id.brand_container).setVisibility(View.GONE);
					}else {
						mTvBrand.setText((Utils.isNullString(mData.getCarBrand()) ? "" : mData.getCarBrand())
								+ (Utils.isNullString(mData.getCarSerieName()) ? "" : mData.getCarSerieName()));
					}
					if (!Utils.isNullString(mData.getCarColor())) {
						mTvColor.setText(mData.getCarColor());
					} else {
						mContainer.findViewById(R.id.color_container).setVisibility(View.GONE);
					}

					// Same attachment rule as the verification branch, again replacing the
					// parking-mode visibility.
					if (CollectionUtils.isEmpty(mData.getAttachments())){
						mLayoutInfo.setVisibility(View.GONE);
					}else {
						mLayoutInfo.setVisibility(View.VISIBLE);
					}
					if (!Utils.isNullString(mData.getIdentityCard())) {
						mTvIdentity.setText(mData.getIdentityCard());
					} else {
						mContainer.findViewById(R.id.id_container).setVisibility(View.GONE);
					}
				}

			}
		}
	}
}
