/*
 * Lists the vehicle verification records of one parking lot and lets the user add vehicles or
 * switch the adapter into a manage mode. onCreate builds the empty-state view, whose message
 * doubles as an add button, and the list with an add footer, then starts requests through
 * ParkHandler. onRequestComplete merges results into mDTOs, the list given to the adapter, and
 * refreshes it. The options menu is inflated only while mMenuEnable is true, and
 * updateMenuByManageStatus keeps the Manage/Complete items in step with the adapter's manage flag.
 * A plate number returned to onActivityResult triggers a verification request whose result is
 * inserted at the top of the list.
 */
package com.taltevo.android.vendor.modual.park.vehicle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.constant.Constant;
import com.taltevo.android.vendor.modual.park.event.RefreshVehicleEvent;
import com.taltevo.android.vendor.modual.park.vehicle.adapter.VehicleManageAdapter;
import com.taltevo.android.vendor.modual.resourcereservation.RentalUtils;
import com.taltevo.android.vendor.modual.workflow.FlowCaseSimpleDetailActivity;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.FlowUserType;
import com.taltevo.rest.organization.ListOrganizationContactCommandResponse;
import com.taltevo.rest.organization.ListOrganizationContactsRestResponse;
import com.taltevo.rest.organization.OrganizationContactDTO;
import com.taltevo.rest.parking.ListParkingCarVerificationsResponse;
import com.taltevo.rest.parking.ListParkingCarVerificationsRestResponse;
import com.taltevo.rest.parking.ParkingCarVerificationDTO;
import com.taltevo.rest.parking.ParkingCarVerificationStatus;
import com.taltevo.rest.parking.ParkingCarVerificationType;
import com.taltevo.rest.parking.ParkingFlowConstant;
import com.taltevo.rest.parking.RequestCarVerificationRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 车辆信息管理：增加车辆
 */
public class VehicleManagerActivity extends BaseFragmentActivity implements VehicleManageAdapter.OnRemoveAllListener {

	/**
	 * Backing list given to VehicleManageAdapter. Responses append to it or insert into it, each
	 * followed by notifyDataSetChanged. Whether it is empty decides if a QUIT of the list request
	 * shows the failure scene.
	 */
	private List<ParkingCarVerificationDTO> mDTOs = new ArrayList<>();
	private ListView mList;
	private VehicleManageAdapter mAdapter;
	/**
	 * Read from the intent. When false, rows get no click listener at all.
	 */
	private boolean mIsLockable;
	private UiSceneView mUiSceneView;
	private Long mParkingLotId;
	private Long mPageAnchor;
	/**
	 * Starts as the cached nickname and is replaced by the first organization contact's non-empty
	 * name. It is sent as the requester name in requestCarVerification.
	 */
	private String username;

	/**
	 * parkingLotId goes in as a boxed Long, so onCreate reads it back with getSerializableExtra.
	 */
	public static void actionActivity(Context context, Long parkingLotId, boolean isLockable){
		Intent intent = new Intent(context, VehicleManagerActivity.class);
		intent.putExtra("parkingLotId", parkingLotId);
		intent.putExtra("isLockable", isLockable);
		context.startActivity(intent);
	}

	private FrameLayout mFrameRoot;
	private LinearLayout mContentContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_manager);


		mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
		mContentContainer = (LinearLayout) findViewById(R.id.content_container);
		mUiSceneView = new UiSceneView(this, mContentContainer);
		// The empty-state message is restyled below into a 145x36 dp themed button that opens
		// AddVehicleActivity.
		mUiSceneView.setEmptyMsg("添加车辆");
		mUiSceneView.setEmptyImage(R.drawable.parking_blankpage);
		View view = mUiSceneView.getView();
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WidgetUtils.dp2px(this, 145), WidgetUtils.dp2px(this, 36));
		tvMsg.setLayoutParams(lp);
		tvMsg.setBackgroundResource(R.drawable.sdk_selector_circle_theme);
		tvMsg.setTextColor(ContextCompat.getColor(this, R.color.sdk_selector_color_white));
		tvMsg.setTextSize(16);
		tvMsg.setOnClickListener(new MildClickListener() {
			@Override
			public void onMildClick(View v) {
				// Manage mode is turned off before navigating, so the list and menu are back in
				// normal mode when this screen returns.
				if (mAdapter.isManageEnable()){
					// change the manage state.
					mAdapter.setManageEnable(false);
					updateMenuByManageStatus(false);
				}
				// The whole current list is passed along as JSON.
				String json = GsonHelper.toJson(mDTOs);
				AddVehicleActivity.actionActivity(VehicleManagerActivity.this, json);
			}
		});
		mFrameRoot.addView(view);

		mList = (ListView) findViewById(R.id.list);
		mAdapter = new VehicleManageAdapter(this, mDTOs);
		mAdapter.setOnRemoveAllListener(this);
		mList.setAdapter(mAdapter);
		// The footer is inflated without a parent, so ListView-compatible AbsListView.LayoutParams
		// with the default_height dimension are set explicitly.
		View footer = LayoutInflater.from(this).inflate(R.layout.layout_footer_add_vehicle, null , false);
		int height = getResources().getDimensionPixelSize(R.dimen.default_height);
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		footer.setOnClickListener(new MildClickListener() {
			@Override
			public void onMildClick(View v) {
				if (mAdapter.isManageEnable()){
					// change the manage state.
					mAdapter.setManageEnable(false);
					updateMenuByManageStatus(false);
				}
				String json = GsonHelper.toJson(mDTOs);
				AddVehicleActivity.actionActivity(VehicleManagerActivity.this, json);
			}
		});
		mList.addFooterView(footer);

		Intent intent = getIntent();
		// This may be null if the caller passed a null parkingLotId.
		mParkingLotId = (Long) intent.getSerializableExtra("parkingLotId");
		mIsLockable = intent.getBooleanExtra("isLockable", false);
		mAdapter.setIsLockable(mIsLockable);
		if (mIsLockable){
			mList.setOnItemClickListener(new OnMildItemClickListener(){
				@Override
				public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mAdapter.isManageEnable()){
						// change the manage state.
						mAdapter.setManageEnable(false);
						updateMenuByManageStatus(false);
					}
					// Footer clicks are not delivered here because the footer is clickable itself.
					// Rows with a null status or UN_AUTHORIZED open the detail screen; any other
					// status opens the flow case view.
					ParkingCarVerificationDTO dto = (ParkingCarVerificationDTO) parent.getItemAtPosition(position);
					if (dto.getStatus() != null) {
						if (dto.getStatus().byteValue()
								== ParkingCarVerificationStatus.UN_AUTHORIZED.getCode()) {
							String json = GsonHelper.toJson(dto);
							VehicleDetailActivity.actionActivity(VehicleManagerActivity.this, json);
						} else { // other statuses open the flow case
							// A missing flow case id is passed as 0.
							Bundle bundle = FlowCaseSimpleDetailActivity.getFlowCaseDetailBundle(
									dto.getFlowCaseId() == null ? 0 : dto.getFlowCaseId().longValue(),
									FlowUserType.APPLIER.getCode(),
									ParkingFlowConstant.PARKING_RECHARGE_MODULE, (byte) 0, (byte) 0);
							FlowCaseSimpleDetailActivity.actionActivityForResult(VehicleManagerActivity.this,
									bundle);
						}
					} else {
						String json = GsonHelper.toJson(dto);
						VehicleDetailActivity.actionActivity(VehicleManagerActivity.this, json);
					}
				}
			});
		}

		//firstly load data from local.
		username = UserCacheSupport.get(this).getNickName();
		// The contact lookup runs only when RentalUtils.isAuth is true, otherwise username stays
		// the nickname. Both requests start without waiting on each other, so a verification sent
		// before the contact response arrives still uses the nickname.
		if (RentalUtils.isAuth(this)){
			mHandler.listOrganizationContact();
		}
		mHandler.listParkingCarVerifications(mParkingLotId, mPageAnchor, null);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared on every call, so each invalidateOptionsMenu rebuilds it from
		// mMenuEnable. Inflating it refreshes the mMenuManage and mMenuComplete references.
		menu.clear();
		boolean ret = false;
		if (mMenuEnable){
			getMenuInflater().inflate(R.menu.menu_manage, menu);
			mMenuManage = menu.findItem(R.id.menu_manage);
			mMenuComplete = menu.findItem(R.id.menu_complete);
			ret = true;
		}else{
			ret = super.onPrepareOptionsMenu(menu);
		}
		return ret;
	}

	private MenuItem mMenuManage;
	private MenuItem mMenuComplete;

	@Override
	public boolean onOptionsItemMildSelected(MenuItem item){
		boolean handled = true;
		switch (item.getItemId()){
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_complete:
				updateMenuByManageStatus(false);
				break;
			case R.id.menu_manage:
				updateMenuByManageStatus(true);
				break;
			default:
				handled = super.onOptionsItemMildSelected(item);
				break;
		}
		return handled;
	}

	private boolean mMenuEnable;

	/**
	 * The Manage and Complete items are kept mutually exclusive, and the adapter's manage flag
	 * always matches which one is hidden.
	 */
	private void updateMenuByManageStatus(boolean isInManageStatus){
		if (isInManageStatus){
			mMenuManage.setVisible(false);
			mMenuComplete.setVisible(true);
			mAdapter.setManageEnable(true);
		}else{
			mMenuManage.setVisible(true);
			mMenuComplete.setVisible(false);
			mAdapter.setManageEnable(false);
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press only leaves manage mode; a second one closes the screen.
		if (mAdapter.isManageEnable()){
			mAdapter.setManageEnable(false);
			updateMenuByManageStatus(false);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * RUNNING and DONE of the add-vehicle request toggle the loading scene. Any error shows the
	 * failure scene and returns true. call sends requests through the activity's executeRequest.
	 */
	private ParkHandler mHandler = new ParkHandler(this){

		@Override
		public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state){
			switch(state){
				case RUNNING:
					switch (request.getId()){
						case Constant.REQUEST_CAR_VERIFICATION_REQUEST_ID:
							mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
							break;
						default:
							break;
					}
					break;
				case DONE:
					switch(request.getId()){
						case Constant.REQUEST_CAR_VERIFICATION_REQUEST_ID:
							mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
							break;
						default:
							break;
					}
					break;
				case QUIT:
					switch (request.getId()){
						case Constant.LIST_PARKING_CAR_VERIFICATIONS_REQUEST_ID:
							// If records are already shown, a quit list request leaves them
							// visible instead of replacing them with the failure scene.
							if (mDTOs.isEmpty()){
								mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onComplete(RestRequestBase request, RestResponseBase response) {
			VehicleManagerActivity.this.onRequestComplete(request, response);
		}

		@Override
		public boolean onError(RestRequestBase request, int errCode, String errDesc){
			// This applies to every request id, including the contact lookup.
			mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
			return true;
		}

		@Override
		public void call(Request request) {
			VehicleManagerActivity.this.executeRequest(request);
		}

		@Override
		public void cancel(Request request) {
			request.cancel();
		}

		@Override
		public void progressShow() {

		}

		@Override
		public void progressHide() {

		}

		@Override
		public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

		}
	};

	private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
		switch (request.getId()){

			case Constant.LIST_ORGANIZATION_PERSONNELS_REQUEST_ID:
				// Only the first returned member's contact name is used.
				ListOrganizationContactCommandResponse listOrganizationContactCommandResponse = ((ListOrganizationContactsRestResponse)response).getResponse();
				if (listOrganizationContactCommandResponse != null && CollectionUtils.isNotEmpty(listOrganizationContactCommandResponse.getMembers())){
					List<OrganizationContactDTO> members = listOrganizationContactCommandResponse.getMembers();
					if(!Utils.isNullString(members.get(0).getContactName())) {
						username = members.get(0).getContactName();
					}
				}
				break;

			case Constant.LIST_PARKING_CAR_VERIFICATIONS_REQUEST_ID:
				ListParkingCarVerificationsResponse resp = ((ListParkingCarVerificationsRestResponse)response).getResponse();
				if (resp != null && CollectionUtils.isNotEmpty(resp.getRequests())){
					List<ParkingCarVerificationDTO> requests = resp.getRequests();
					// New results are appended to any existing entries, and the menu is enabled
					// because the list now has data.
					mDTOs.addAll(requests);
					mAdapter.notifyDataSetChanged();
					if (mAdapter.getCount() == 0) {
						mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
					} else {
						mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
					}
					mMenuEnable = true;
					invalidateOptionsMenu();
				}else{
					mMenuEnable = false;
					invalidateOptionsMenu();
					mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
				}
				break;

			case Constant.REQUEST_CAR_VERIFICATION_REQUEST_ID:
				RequestCarVerificationRestResponse requestCarVerificationRestResponse = (RequestCarVerificationRestResponse) response;
				ParkingCarVerificationDTO parkingCarVerificationDTO = requestCarVerificationRestResponse.getResponse();
				// The new record goes to index 0 so it appears first. RefreshVehicleEvent(true) is
				// then posted on the default EventBus for other subscribers.
				mDTOs.add(0, parkingCarVerificationDTO);
				mAdapter.notifyDataSetChanged();
				mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
				mMenuEnable = true;
				invalidateOptionsMenu();
				EventBus.getDefault().post(new RefreshVehicleEvent(true));
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled. Its plateNumber extra and the current
		// username are sent as a new UN_AUTHORIZED verification for this lot.
		if (resultCode == RESULT_OK && requestCode == 1){
			String plateNumber = data.getStringExtra("plateNumber");
			mHandler.requestCarVerification(mParkingLotId, plateNumber, username, null, ParkingCarVerificationType.UN_AUTHORIZED.getCode());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRemoveAll() {
		mMenuEnable = false;
		invalidateOptionsMenu();
		mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
	}
}
