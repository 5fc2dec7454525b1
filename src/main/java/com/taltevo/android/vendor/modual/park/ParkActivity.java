/*
 * Shows a parking-service home screen: it loads the parking lots, picks one, and builds a grid of
 * action tiles from that lot's feature flags. Tile taps run guarded actions (temporary fee,
 * monthly-card recharge, card application, VIP booking, car search, lock/unlock). Most of those
 * actions send a request through mParkHandler, and the reply comes back to onRequestComplete,
 * which opens the next screen or shows a dialog. The plate number is assembled from two picker
 * text views plus an edit text and saved in local preferences so it can be restored later. The
 * selected lot id is saved as well, and switching lots re-runs initParkingLot and initGrid.
 */
package com.taltevo.android.vendor.modual.park;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.park.adapter.CardAdapter;
import com.taltevo.android.vendor.modual.park.apply.ApplyCardActivity;
import com.taltevo.android.vendor.modual.park.apply.ApplyCardChooseActivity;
import com.taltevo.android.vendor.modual.park.apply.ApplyProgressActivity;
import com.taltevo.android.vendor.modual.park.constant.Constant;
import com.taltevo.android.vendor.modual.park.event.RefreshVehicleEvent;
import com.taltevo.android.vendor.modual.park.lock.LockActivity;
import com.taltevo.android.vendor.modual.park.recharge.CardRechargeActivity;
import com.taltevo.android.vendor.modual.park.recharge.CardRenewalActivity;
import com.taltevo.android.vendor.modual.park.recharge.RechargeRecordFragment;
import com.taltevo.android.vendor.modual.park.search.SearchCarActivity;
import com.taltevo.android.vendor.modual.park.tempcard.TempCardRechargeActivity;
import com.taltevo.android.vendor.modual.park.util.ParkUtil;
import com.taltevo.android.vendor.modual.park.vehicle.ChooseVehicleActivity;
import com.taltevo.android.vendor.modual.park.vehicle.VehicleDetailActivity;
import com.taltevo.android.vendor.modual.park.vehicle.VehicleManagerActivity;
import com.taltevo.android.vendor.modual.park.vipparking.OrderDetailActivity;
import com.taltevo.android.vendor.modual.resourcereservation.RentalUtils;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.Preferences;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.ListOrganizationContactCommandResponse;
import com.taltevo.rest.organization.ListOrganizationContactsRestResponse;
import com.taltevo.rest.organization.OrganizationContactDTO;
import com.taltevo.rest.parking.GetCarLocationRestResponse;
import com.taltevo.rest.parking.GetFreeSpaceNumRestResponse;
import com.taltevo.rest.parking.GetParkingCarLockInfoCommand;
import com.taltevo.rest.parking.GetParkingCarLockInfoRestResponse;
import com.taltevo.rest.parking.GetParkingCarNumsResponse;
import com.taltevo.rest.parking.GetParkingCarNumsRestResponse;
import com.taltevo.rest.parking.GetParkingCardsCommand;
import com.taltevo.rest.parking.GetParkingCardsRestResponse;
import com.taltevo.rest.parking.GetParkingRequestCardConfigRestResponse;
import com.taltevo.rest.parking.GetParkingTempFeeRestResponse;
import com.taltevo.rest.parking.ListParkingCarVerificationsResponse;
import com.taltevo.rest.parking.ListParkingCarVerificationsRestResponse;
import com.taltevo.rest.parking.ListParkingCardRequestTypesRestResponse;
import com.taltevo.rest.parking.ListParkingLotsRestResponse;
import com.taltevo.rest.parking.ParkingCarLocationDTO;
import com.taltevo.rest.parking.ParkingCarLockInfoDTO;
import com.taltevo.rest.parking.ParkingCarVerificationDTO;
import com.taltevo.rest.parking.ParkingCarVerificationStatus;
import com.taltevo.rest.parking.ParkingCarVerificationType;
import com.taltevo.rest.parking.ParkingCardDTO;
import com.taltevo.rest.parking.ParkingCardRequestTypeDTO;
import com.taltevo.rest.parking.ParkingCardStatus;
import com.taltevo.rest.parking.ParkingConfigFlag;
import com.taltevo.rest.parking.ParkingCurrentInfoType;
import com.taltevo.rest.parking.ParkingFreeSpaceNumDTO;
import com.taltevo.rest.parking.ParkingLotDTO;
import com.taltevo.rest.parking.ParkingRequestCardConfigDTO;
import com.taltevo.rest.parking.ParkingRequestFlowType;
import com.taltevo.rest.parking.ParkingTempFeeDTO;
import com.taltevo.rest.parking.RequestCarVerificationRestResponse;
import com.taltevo.rest.rentalv2.ListRentalOrdersResponse;
import com.taltevo.rest.rentalv2.ListRentalOrdersRestResponse;
import com.taltevo.rest.rentalv2.RentalBriefOrderDTO;
import com.taltevo.rest.rentalv2.SiteBillStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Routed under two paths; the router fills the displayName, resourceTypeId and searchCarFlag
 * extras that loadData later reads from the launching intent.
 */
@Router(value = {"parking/query", "park-service/parking-recharge"}, stringParams = {"displayName"}, longParams = {"resourceTypeId"}, byteParams = {"searchCarFlag"})
public class ParkActivity extends BaseFragmentActivity implements UiSceneView.OnUiSceneRetryListener {
    // Log tag, used by the debug lines that print the intent flag and the computed feature flags.
    private static final String TAG = ParkActivity.class.getSimpleName();

    private LayoutInflater mInflater;
    // Wraps mRelativeLayout and switches between loading, failed, empty and success scenes; retry
    // comes back through onUiSceneRetry.
    private UiSceneView mUiSceneView;
    // All lots from the last successful list request; replaced wholesale by that reply and used to
    // build the lot picker.
    private List<ParkingLotDTO> parkingLotDTOs = new ArrayList<>();
    // Lot currently in use; null until the lot list reply arrives, which is why every action
    // starts with checkParkingLotChoose.
    private ParkingLotDTO parkingLotDTO;

    private FrameLayout mLayoutRoot;
    private LinearLayout mRelativeLayout;
    private LinearLayout mContainer;
    private TextView mTvTitle;
    // Reused for either the in-lot car count or the free-space count, depending on the lot's
    // current-info type.
    private TextView mTvParkingCarNums;     //当前在场车数
    // Built lazily on the first title tap from parkingLotDTOs and then reused; it is not rebuilt
    // if the list is reloaded.
    private BottomDialog mParkingLotDialog;

    private TextView mTvCarAreaPrefix;
    private TextView mTvCarAreaCode;
    private EditText mEtCarNo;
    private ImageView mIvRedirect;
    private InputMethodManager mImm;

    // The feature flags below are recomputed from the selected lot in initParkingLot and read by
    // initGrid and the menu to decide what to show.
    private boolean isLockable;
    private boolean isSupportApplyCard;
    private boolean isSupportTempFee;
    private boolean isSupportRecharge;
    private boolean isOwe;
    private boolean isVIPReserve;
    // Value of the searchCarFlag intent extra; 1 collapses the grid to a single search tile, and
    // any other value gives the normal flag-driven grid.
    private byte searchCarFlag;
    private boolean isSearchCar;    //是否支持寻车
    // Intent extra defaulting to 0, passed through to the VIP order screens and the rental-order
    // query.
    private long resourceTypeId = 0L;
    // Card request types; filled by either the request-types reply or the card-config reply,
    // whichever arrives with data, and its size decides which apply screen opens.
    private List<ParkingCardRequestTypeDTO> mParkingCardRequestTypeDTOs = new ArrayList<>();

    private String mVIPParkingUrl;
    // Static, so its value outlives this instance; it is set from the lot's flow mode, with 0 when
    // the mode is null.
    public static int parkingLotMode;
    // Tip text passed to the card-type chooser; empty unless the card config enables it and
    // supplies non-empty text.
    private String mCardTypeTip;
    // Plate digits typed by the user, trimmed; written only by checkPlateNumberValid, so it must
    // be called before the plate is assembled.
    private String mCarNo;
    // Name sent with a car-verification request; starts as the cached nickname and may be replaced
    // by the first contact name from the organization contact lookup.
    private String username = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up its views, and initView and initListener
        // must run before loadData writes the restored plate into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park);
        // The guard prevents a second registration, which EventBus rejects, if onCreate runs again
        // on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        // Inflater kept for showCardListDialog, which inflates the card list layout.
        mInflater = LayoutInflater.from(this);
        // mActionBarTitle comes from the base activity; the title is overridden only when it is
        // non-empty.
        if (!Utils.isNullString(mActionBarTitle)) {
            setTitle(mActionBarTitle);
        }
        mTvTitle = (TextView) findViewById(R.id.text_title);
        mTvParkingCarNums = (TextView) findViewById(R.id.tv_parking_car_nums);
        mLayoutRoot = (FrameLayout) findViewById(R.id.frame_root);
        mRelativeLayout = (LinearLayout) findViewById(R.id.rl_root);
        // The scene view is added on top of the frame root and starts in LOADING, so the content
        // stays covered until the lot list reply sets success, empty or failure.
        mUiSceneView = new UiSceneView(this, mRelativeLayout);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        // Empty and failed scenes appear only after a 300 ms delay.
        mUiSceneView.setEmptyOrFailedShowDelayMillis(300);
        mLayoutRoot.addView(mUiSceneView.getView());
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);

        mTvCarAreaPrefix = (TextView) findViewById(R.id.tv_car_area_prefix);
        mTvCarAreaCode = (TextView) findViewById(R.id.tv_car_area_code);
        mEtCarNo = (EditText) findViewById(R.id.et_car_no);
        mImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // AllCaps upper-cases typed letters, so the plate digits are stored and sent in upper
        // case.
        mEtCarNo.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        mEtCarNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_NULL (such as a hardware Enter key) is handled: the soft keyboard is
                // hidden and the event is consumed. Other actions return false and get the default
                // behaviour.
                if (actionId == EditorInfo.IME_NULL) {
                    if (null != mImm) {
                        mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        return true;
                    }
                }
                return false;
            }
        });

        mIvRedirect = (ImageView) findViewById(R.id.iv_redirect);
        mContainer = (LinearLayout) findViewById(R.id.container);
    }

    private void initListener() {
        // The title opens the lot picker; onListParkingLots may later make it unclickable when
        // only one lot exists.
        mTvTitle.setOnClickListener(mMildClickListener);
        mUiSceneView.setOnRetryListener(this);
        mTvCarAreaPrefix.setOnClickListener(mMildClickListener);
        mTvCarAreaCode.setOnClickListener(mMildClickListener);
        mIvRedirect.setOnClickListener(mMildClickListener);
    }

    // Field initializer, so the listener exists before initListener attaches it during onCreate.
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.tv_car_area_prefix:
                    // The two picker text views are filled from string arrays; together with the
                    // edit text they make up the plate as prefix + area code + digits.
                    ParkUtil.showDialog(ParkActivity.this, mTvCarAreaPrefix, getResources().getStringArray(R.array.car_prefix_items));
                    break;
                case R.id.tv_car_area_code:
                    ParkUtil.showDialog(ParkActivity.this, mTvCarAreaCode, getResources().getStringArray(R.array.alphabet_items));
                    break;
                case R.id.text_title:
                    // With no lots loaded the tap does nothing; otherwise the dialog items use
                    // each lot's id as the item id, which ParkingLotChooseListener matches back to
                    // a lot.
                    if (CollectionUtils.isNotEmpty(parkingLotDTOs)) {
                        if (mParkingLotDialog == null) {
                            ArrayList<BottomDialogItem> bottomDialogItems = new ArrayList<>();
                            for (ParkingLotDTO parkingLotDTO : parkingLotDTOs) {
                                bottomDialogItems.add(new BottomDialogItem(parkingLotDTO.getId().intValue(), parkingLotDTO.getName()));
                            }
                            mParkingLotDialog = new BottomDialog(ParkActivity.this, bottomDialogItems, new ParkingLotChooseListener());
                        }
                        mParkingLotDialog.show();
                    }
                    break;
                case R.id.iv_redirect:
                    // Opens the vehicle chooser for the current lot; the icon is visible only
                    // after the verification list reply or a refresh event reports a bound
                    // vehicle.
                    if (parkingLotDTO.getId() != null) {
                        ChooseVehicleActivity.actionActivity(ParkActivity.this, parkingLotDTO.getId(), isLockable);
                    }
                    break;
            }
        }
    };

    // Handles a pick in the lot dialog. Cancel and re-picking the current lot are ignored.
    // Otherwise the matching lot becomes current and its id is saved under "parking_lot" so the
    // next list load restores it. Then flags and side requests are refreshed and the tile grid is
    // rebuilt.
    private class ParkingLotChooseListener implements BottomDialog.OnBottomDialogClickListener {
        @Override
        public void onClick(BottomDialogItem bottomDialogItem) {
            if (bottomDialogItem.id == BottomDialog.INDEX_CANCEL || bottomDialogItem.id ==  parkingLotDTO.getId().longValue()) {
                return;
            }
            // The title is updated before the list search, so it shows the chosen name even if no
            // lot with that id is found.
            mTvTitle.setText(bottomDialogItem.getTitle());
            for (ParkingLotDTO parkingLotDTO : parkingLotDTOs) {
                if (bottomDialogItem.id == parkingLotDTO.getId().longValue()) {
                    ParkActivity.this.parkingLotDTO = parkingLotDTO;
                    Preferences.saveLong(ParkActivity.this, "parking_lot", ParkActivity.this.parkingLotDTO.getId());
                    initParkingLot();

                    // initGrid appends a new tile layout each time it runs, so the old one must be
                    // removed first or the grids would stack.
                    mContainer.removeAllViews();
                    initGrid();
                    // The return leaves before the dismiss below; the dismiss runs only when no
                    // lot matched the chosen id.
                    return;
                }
            }

            mParkingLotDialog.dismiss();
        }
    }

    private void loadData() {
        // Intent extras are read here, before the lot list request, so initGrid already has
        // searchCarFlag when the reply builds the grid.
        searchCarFlag = getIntent().getByteExtra("searchCarFlag", (byte) 0);
        resourceTypeId = getIntent().getLongExtra("resourceTypeId", 0L);
        ELog.d(TAG, "intent searchCarFlag: " + searchCarFlag);
        // Restores the last saved plate by position: first character to the prefix, second to the
        // area code, the rest to the edit text, e.g. "ZA12345" gives "Z", "A", "12345". A
        // non-empty value shorter than two characters would make substring throw.
        String plateNumber = LocalPreferences.getString(this, "pref_key_plate_number", "");
        if (!Utils.isNullString(plateNumber)) {
            mTvCarAreaPrefix.setText(plateNumber.substring(0, 1));
            mTvCarAreaCode.setText(plateNumber.substring(1, 2));
            mEtCarNo.setText(plateNumber.substring(2, plateNumber.length()));
        }

        // Default name for car-verification requests; it stays "" when there is no cached user or
        // no nickname.
        if (UserCacheSupport.get(this) != null && !Utils.isNullString(UserCacheSupport.get(this).getNickName())) {
            username = UserCacheSupport.get(this).getNickName();
        }
        // Starts the chain: the reply selects a lot, calls initParkingLot, which fires the
        // lot-specific requests, and builds the grid.
        mParkHandler.listParkingLots();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuApplyCardRecord = menu.findItem(R.id.menu_action_apply_card_record);
        menuApplyCardRecord.setVisible(isSupportApplyCard);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_parking, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case R.id.menu_action_order_record:
                if (parkingLotDTO != null) {
                    // VIP lots open the order-record screen with the VIP URL; the break leaves the
                    // whole switch, so the generic recharge-record fragment below is skipped.
                    if (isVIPReserve) {
                        //VIP预约跳转url为OrderRecordActivity
                        OrderRecordActivity.actionActivity(ParkActivity.this, parkingLotDTO.getId(), resourceTypeId, mVIPParkingUrl);
                        break;
                    }
                    Bundle args = new Bundle();
                    args.putSerializable("parkingLotId", parkingLotDTO.getId());
                    args.putString("displayName", "订单记录");
                    FragmentLaunch.launch(ParkActivity.this, RechargeRecordFragment.class.getName(), args);
                }
                break;
            case R.id.menu_action_apply_card_record:
                if (parkingLotDTO != null) {
                    ApplyProgressActivity.actionActivity(this, parkingLotDTO.getId());
                }
                break;
            case R.id.menu_action_vehicle_management:
                if (parkingLotDTO != null) {
                    VehicleManagerActivity.actionActivity(this, parkingLotDTO.getId(), isLockable);
                }
                break;
            default:
                handle = super.onOptionsItemMildSelected(item);
        }
        return handle;
    }

    // Derives every per-lot flag and fires the lot's side requests. Must run after parkingLotDTO
    // changes and before initGrid, which reads these flags. Replies arrive later in
    // onRequestComplete and update the count label, the redirect icon and the card request types.
    private void initParkingLot() {
        parkingLotMode = parkingLotDTO.getFlowMode() == null ? 0 : parkingLotDTO.getFlowMode();
        mTvTitle.setText(parkingLotDTO.getName());
        mTvTitle.setVisibility(View.VISIBLE);
        mVIPParkingUrl = parkingLotDTO.getVipParkingUrl();

        // Temp fee, search, lock and VIP are on only when their flag is present and equals
        // SUPPORT; a null flag means off.
        isSupportTempFee = parkingLotDTO.getTempfeeFlag() != null && ParkingConfigFlag.SUPPORT.getCode() == parkingLotDTO.getTempfeeFlag().byteValue();

        // Card application is the reverse: allowed when the flow mode is null or anything other
        // than FORBIDDEN.
        isSupportApplyCard = parkingLotDTO.getFlowMode() == null ||
                !ParkingRequestFlowType.FORBIDDEN.getCode().equals(parkingLotDTO.getFlowMode());

        isSearchCar = parkingLotDTO.getSearchCarFlag() != null && ParkingConfigFlag.SUPPORT.getCode() == parkingLotDTO.getSearchCarFlag().byteValue();

        isLockable = parkingLotDTO.getLockCarFlag() != null && ParkingConfigFlag.SUPPORT.getCode() == parkingLotDTO.getLockCarFlag().byteValue();

        isVIPReserve = parkingLotDTO.getVipParkingFlag() != null && ParkingConfigFlag.SUPPORT.getCode() == parkingLotDTO.getVipParkingFlag().byteValue();

        // Recharge defaults to on; only an explicit NOTSUPPORT flag turns it off, so a null flag
        // still shows the tile.
        if (parkingLotDTO.getMonthRechargeFlag() != null && ParkingConfigFlag.NOTSUPPORT.getCode() == parkingLotDTO.getMonthRechargeFlag().byteValue()) {
            isSupportRecharge = false;
        } else {
            isSupportRecharge = true;
        }

        // A null current-info type leaves the label as it was. CAR_NUM and FREE_PLACE only send a
        // request; the label becomes visible when the reply carries a value.
        if (parkingLotDTO.getCurrentInfoType() != null) {
            switch (ParkingCurrentInfoType.fromCode(parkingLotDTO.getCurrentInfoType())) {
                case NONE:
                    mTvParkingCarNums.setVisibility(View.GONE);
                    break;
                case CAR_NUM:
                    mParkHandler.getParkingCarNums(parkingLotDTO.getId());
                    break;
                case FREE_PLACE:
                    mParkHandler.getFreeSpaceNum(parkingLotDTO.getId());
                    break;
            }
        }

        /* 获取是否有绑定车辆：有则显示跳转按钮，无则不显示跳转按钮*/
        mParkHandler.listParkingCarVerifications(parkingLotDTO.getId(), null, 1);

        // Card request types and card config are fetched only for lots that allow applying, so for
        // other lots mParkingCardRequestTypeDTOs keeps whatever it held before.
        if (isSupportApplyCard) {
            /* 切换车场刷新menu*/
            invalidateOptionsMenu();
            mParkHandler.listParkingCardRequestTypes(parkingLotDTO.getId());
            mParkHandler.getParkingRequestCardConfig(parkingLotDTO.getId(), null);
        }
    }

    // Request callbacks for this screen, created as a field initializer so loadData can use it.
    // Progress is driven from onStateChanged, so progressShow and progressHide are left empty.
    // Successful replies are forwarded to onRequestComplete.
    private ParkHandler mParkHandler = new ParkHandler(this) {

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
            switch (restState) {
                // Only the six user-triggered requests show a progress dialog; background lookups
                // such as counts, verifications and card config run silently.
                case RUNNING:
                    switch (request.getId()) {
                        case Constant.GET_PARKING_TEMP_FEE_REQUEST_ID:
                        case Constant.GET_CAR_LOCATION_REQUEST_ID:
                        case Constant.REQUEST_CAR_VERIFICATION_REQUEST_ID:
                        case Constant.LIST_RENTAL_ORDERS_REQUEST_ID:
                        case Constant.GET_PARKING_CAR_LOCK_INFO_REQUEST_ID:
                        case Constant.GET_PARKING_CARDS_REQUEST_ID:
                            showProgressDialog(4);
                            break;
                        default:

                            break;
                    }
                    break;
                // The same six ids hide the progress on DONE and on QUIT, so the dialog closes
                // whether the request finished or was abandoned.
                case DONE:
                    switch (request.getId()) {
                        case Constant.GET_PARKING_TEMP_FEE_REQUEST_ID:
                        case Constant.GET_CAR_LOCATION_REQUEST_ID:
                        case Constant.REQUEST_CAR_VERIFICATION_REQUEST_ID:
                        case Constant.LIST_RENTAL_ORDERS_REQUEST_ID:
                        case Constant.GET_PARKING_CAR_LOCK_INFO_REQUEST_ID:
                        case Constant.GET_PARKING_CARDS_REQUEST_ID:
                            hideProgress();
                            break;
                        default:

                            break;
                    }
                    break;
                case QUIT:
                    switch (request.getId()) {
                        // If the lot list request quits, the failure scene is shown, whose retry
                        // calls onUiSceneRetry.
                        case Constant.LIST_PARKING_LOTS_REQUEST_ID:
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                            break;
                        case Constant.GET_PARKING_TEMP_FEE_REQUEST_ID:
                        case Constant.GET_CAR_LOCATION_REQUEST_ID:
                        case Constant.REQUEST_CAR_VERIFICATION_REQUEST_ID:
                        case Constant.LIST_RENTAL_ORDERS_REQUEST_ID:
                        case Constant.GET_PARKING_CAR_LOCK_INFO_REQUEST_ID:
                        case Constant.GET_PARKING_CARDS_REQUEST_ID:
                            hideProgress();
                            break;
                        default:

                            break;
                    }
                    break;
            }
        }

        @Override
        public void call(Request requestBase) {
            // Requests built by the handler run through the activity's executeRequest.
            executeRequest(requestBase);
        }

        @Override
        public void cancel(Request requestBase) {
            requestBase.cancel();
        }

        @Override
        public void progressShow() {
        }

        @Override
        public void progressHide() {
        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            switch (request.getId()) {
                case Constant.LIST_PARKING_LOTS_REQUEST_ID:
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    break;
                case Constant.GET_PARKING_TEMP_FEE_REQUEST_ID:
                case Constant.GET_CAR_LOCATION_REQUEST_ID:
                case Constant.REQUEST_CAR_VERIFICATION_REQUEST_ID:
                case Constant.LIST_RENTAL_ORDERS_REQUEST_ID:
                case Constant.GET_PARKING_CAR_LOCK_INFO_REQUEST_ID:
                case Constant.GET_PARKING_CARDS_REQUEST_ID:
                    hideProgress();
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
        }
    };

    // Checks only that a lot is chosen, since booking needs no plate. The outstanding-fee check
    // and the redirect happen when the rental-order reply arrives.
    private void vipReserve() {
        if (!checkParkingLotChoose()) {
            return;
        }
        mParkHandler.listRentalOrders(parkingLotDTO.getId(), resourceTypeId, null, null);
    }

    private void tempRecharge() {
        // The short-circuit runs the plate check only when a lot is chosen; the plate check must
        // run first because it sets mCarNo, which the next line reads.
        if (!checkParkingLotChoose() || !checkPlateNumberValid()) {
            return;
        }

        String plateNumber = mTvCarAreaPrefix.getText().toString().trim() + mTvCarAreaCode.getText().toString().trim() + mCarNo;
        // Saving before the request means the plate is restored next time even if the lookup finds
        // nothing.
        LocalPreferences.saveString(ParkActivity.this, "pref_key_plate_number", plateNumber);
        mParkHandler.getParkingTempFee(parkingLotDTO.getId(), plateNumber);
    }

    // Shared guard for every action: shows a toast and returns false until a lot is selected.
    private boolean checkParkingLotChoose() {
        if (parkingLotDTO == null) {
            ToastManager.showToastShort(ParkActivity.this, R.string.park_lot_select_error);
            return false;
        }
        return true;
    }

    // Stores the trimmed digits in mCarNo as a side effect; only the edit text is checked, not the
    // prefix or area code pickers.
    private boolean checkPlateNumberValid() {
        mCarNo = mEtCarNo.getText().toString().trim();
        if (Utils.isNullString(mCarNo)) {
            ToastManager.showToastShort(ParkActivity.this, R.string.car_no_input_tips);
            return false;
        }
        return true;
    }

    // Same assembly and save as tempRecharge; the cards reply then branches on how many cards
    // match this plate.
    private void recharge() {
        if (!checkParkingLotChoose() || !checkPlateNumberValid()) {
            return;
        }

        String plateNumber = mTvCarAreaPrefix.getText().toString().trim() + mTvCarAreaCode.getText().toString().trim() + mCarNo;
        LocalPreferences.saveString(ParkActivity.this, "pref_key_plate_number", plateNumber);
        mParkHandler.getParkingCards(parkingLotDTO.getId(), plateNumber);
    }

    private void applyCard() {
        // Needs a selected lot and the AUTH and SERVICE access checks; unlike the other actions
        // the plate is optional and stays "" when the edit text is empty.
        if (checkParkingLotChoose() && AccessController.verify(ParkActivity.this, new Access[]{Access.AUTH, Access.SERVICE})) {
            String plateNo = "";
            String carNumber = mEtCarNo.getText().toString().trim();
            if (!Utils.isNullString(carNumber)) {
                plateNo = mTvCarAreaPrefix.getText().toString().trim() + mTvCarAreaCode.getText().toString().trim() + carNumber;
                LocalPreferences.saveString(ParkActivity.this, "pref_key_plate_number", plateNo);
            }

            String parkingLotDTOJson = GsonHelper.toJson(parkingLotDTO);
            // More than one request type opens the chooser with the tip; exactly one opens the
            // apply form with that type's id; none opens the form with an empty type id.
            if (CollectionUtils.isNotEmpty(mParkingCardRequestTypeDTOs)) {
                if (mParkingCardRequestTypeDTOs.size() > 1) {
                    ApplyCardChooseActivity.actionActivity(this, GsonHelper.toJson(mParkingCardRequestTypeDTOs), mCardTypeTip, parkingLotDTOJson, plateNo);
                } else {
                    ApplyCardActivity.actionActivity(this, parkingLotDTOJson, plateNo, mParkingCardRequestTypeDTOs.get(0).getCardTypeId());
                }
            } else {
                ApplyCardActivity.actionActivity(this, parkingLotDTOJson, plateNo, "");
            }
        }
    }

    // Looks up where the plate's car is; the reply opens the search screen or says there is no
    // in-lot record.
    private void searchCar() {
        if (!checkParkingLotChoose() || !checkPlateNumberValid()) {
            return;
        }

        String plateNumber = mTvCarAreaPrefix.getText().toString().trim() + mTvCarAreaCode.getText().toString().trim() + mCarNo;
        LocalPreferences.saveString(ParkActivity.this, "pref_key_plate_number", plateNumber);
        mParkHandler.getCarLocation(parkingLotDTO.getId(), plateNumber);
    }

    private void lock() {
        if (!checkParkingLotChoose() || !checkPlateNumberValid()) {
            return;
        }

        //已认证用户先查询通讯录中的姓名
        if (RentalUtils.isAuth(this)) {
            mParkHandler.listOrganizationContact();
        }

        String plateNumber = mTvCarAreaPrefix.getText().toString().trim() + mTvCarAreaCode.getText().toString().trim() + mCarNo;
        LocalPreferences.saveString(ParkActivity.this, "pref_key_plate_number", plateNumber);
        // Argument order here is plate then lot id, unlike the other handler calls that take the
        // lot id first.
        mParkHandler.getParkingCarLockInfo(plateNumber, parkingLotDTO.getId());
    }

    // Single dispatcher for successful replies, keyed by request id. Each branch casts the
    // response to the type its request produces, so an id must be paired with its matching
    // response type.
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case Constant.LIST_PARKING_LOTS_REQUEST_ID:   /* 停车场列表*/
                parkingLotDTOs = ((ListParkingLotsRestResponse) response).getResponse();
                if (CollectionUtils.isNotEmpty(parkingLotDTOs)) {
                    //仅有一个停车场时不显示title旁的向下箭头且文字点击无效
                    if (parkingLotDTOs.size() == 1) {
                        mTvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        mTvTitle.setClickable(false);
                        mTvTitle.setEnabled(false);
                    }
                    // Restores the saved lot id; 0 means none was saved. The loop keeps the last
                    // matching lot.
                    long parkingLotId = Preferences.getLong(this, "parking_lot", 0);
                    if (parkingLotId != 0) {
                        for (ParkingLotDTO dto : parkingLotDTOs) {
                            if (dto.getId() == parkingLotId) {
                                this.parkingLotDTO = dto;
                            }
                        }
                        //保存的停车场已不在列表中时取第一个
                        if (parkingLotDTO == null) {
                            parkingLotDTO = parkingLotDTOs.get(0);
                        }
                    } else {
                        parkingLotDTO = parkingLotDTOs.get(0);
                    }
                    // initParkingLot must come first because initGrid reads the flags it sets.
                    initParkingLot();
                    initGrid();
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                } else {
                    // With no lots the title falls back to a fixed string and the empty scene is
                    // shown; parkingLotDTO stays null, so every action shows the select-lot toast.
                    mTvTitle.setVisibility(View.VISIBLE);
                    mTvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mTvTitle.setText(R.string.title_parking_card_recharge);
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                }
                break;
            case Constant.GET_PARKING_TEMP_FEE_REQUEST_ID:  /* 临时车缴费*/
                ParkingTempFeeDTO parkingTempFeeDTO = ((GetParkingTempFeeRestResponse) response).getResponse();
                // A reply with no price is treated as no parking record for that plate. Otherwise
                // the plate echoed back by the server, not the typed one, is passed on with the
                // lot's temp-fee discount settings.
                if (parkingTempFeeDTO != null && parkingTempFeeDTO.getPrice() != null) {
                    TempCardRechargeActivity.actionActivity(this, parkingLotDTO.getId(), parkingTempFeeDTO.getPlateNumber(), parkingLotDTO.getTempFeeDiscount(), parkingLotDTO.getTempFeeDiscountFlag());
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title_hint)
                            .setMessage("查询无此车辆停车记录，请确认车牌号是否有误。")
                            .setPositiveButton("好的", null)
                            .create();
                    alertDialog.show();
                }
                break;
            case Constant.GET_CAR_LOCATION_REQUEST_ID:   /* 获取车辆位置*/
                ParkingCarLocationDTO parkingCarLocationDTO = ((GetCarLocationRestResponse) response).getResponse();
                // The location is serialized to JSON because the search screen takes it as a
                // string extra.
                if (parkingCarLocationDTO != null) {
                    String json = GsonHelper.toJson(parkingCarLocationDTO);
                    SearchCarActivity.actionActivity(this, json);
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title_hint)
                            .setMessage("未查询到在场记录，请确认车牌是否有误")
                            .setPositiveButton(R.string.dialog_ok_button_text, null)
                            .create();
                    alertDialog.show();
                }
                break;
            case Constant.GET_PARKING_CAR_NUMS_REQUEST_ID:  /* 获取当前在场车数*/
                GetParkingCarNumsResponse getParkingCarNumsResponse = ((GetParkingCarNumsRestResponse) response).getResponse();
                // The label is shown only when the count is present; a missing count leaves the
                // label as it was.
                if (getParkingCarNumsResponse != null && getParkingCarNumsResponse.getCarNum() != null) {
                    mTvParkingCarNums.setText("当前在场车：" + getParkingCarNumsResponse.getCarNum() + "辆");
                    mTvParkingCarNums.setVisibility(View.VISIBLE);
                }
                break;
            case Constant.GET_FREE_SPACE_NUM_REQUEST_ID: /* 获取当前剩余车位*/
                ParkingFreeSpaceNumDTO parkingFreeSpaceNumDTO = ((GetFreeSpaceNumRestResponse) response).getResponse();
                if (parkingFreeSpaceNumDTO != null && parkingFreeSpaceNumDTO.getFreeSpaceNum() != null) {
                    mTvParkingCarNums.setText("当前剩余车位：" + parkingFreeSpaceNumDTO.getFreeSpaceNum());
                    mTvParkingCarNums.setVisibility(View.VISIBLE);
                }
                break;
            case Constant.LIST_PARKING_CAR_VERIFICATIONS_REQUEST_ID:
                ListParkingCarVerificationsResponse resp = ((ListParkingCarVerificationsRestResponse) response).getResponse();
                /* 仅当绑定车辆时才显示跳转按钮。*/
                if (resp != null && CollectionUtils.isNotEmpty(resp.getRequests())) {
                    mIvRedirect.setVisibility(View.VISIBLE);
                } else {
                    mIvRedirect.setVisibility(View.GONE);
                }
                break;
            case Constant.GET_PARKING_REQUEST_CARD_CONFIG_REQUEST_ID:  /* 申请月卡配置*/
                ParkingRequestCardConfigDTO mParkingRequestCardConfigDTO = ((GetParkingRequestCardConfigRestResponse) response).getResponse();
                if (mParkingRequestCardConfigDTO != null) {
                    // The tip is kept only when its flag is SUPPORT and the text is non-empty;
                    // otherwise it is reset to "", so switching lots clears an old tip.
                    if (mParkingRequestCardConfigDTO.getCardTypeTipFlag() == ParkingConfigFlag.SUPPORT.getCode() &&
                            !Utils.isNullString(mParkingRequestCardConfigDTO.getCardTypeTip())) {
                        mCardTypeTip = mParkingRequestCardConfigDTO.getCardTypeTip();
                    } else {
                        mCardTypeTip = "";
                    }

                    // Request types from the config replace the list only when non-empty, so they
                    // do not wipe types that arrived from the separate request-types reply.
                    if (CollectionUtils.isNotEmpty(mParkingRequestCardConfigDTO.getRequestTypes())) {
                        mParkingCardRequestTypeDTOs = mParkingRequestCardConfigDTO.getRequestTypes();
                    }
                }
                break;
            case Constant.LIST_PARKING_CARD_REQUEST_TYPES_REQUEST_ID:  /* 月卡申请类型*/
                // Replaces the list outright, possibly with null or an empty list; later uses go
                // through CollectionUtils.isNotEmpty.
                mParkingCardRequestTypeDTOs = ((ListParkingCardRequestTypesRestResponse) response).getResponse();
                break;
            case Constant.REQUEST_CAR_VERIFICATION_REQUEST_ID: {    //锁车/解锁操作，绑定车辆
                // The verification result is serialized and handed to the vehicle detail screen.
                ParkingCarVerificationDTO parkingCarVerificationDTO = ((RequestCarVerificationRestResponse) response).getResponse();
                String json = GsonHelper.toJson(parkingCarVerificationDTO);
                VehicleDetailActivity.actionActivity(this, json);
                break;
            }
            case Constant.LIST_RENTAL_ORDERS_REQUEST_ID:          //VIP预约
                ListRentalOrdersResponse listRentalOrdersResponse = ((ListRentalOrdersRestResponse) response).getResponse();
                List<RentalBriefOrderDTO> rentalBills = listRentalOrdersResponse.getRentalBills();
                if (CollectionUtils.isNotEmpty(rentalBills)) {
                    RentalBriefOrderDTO unCompleteOrder = null;
                    // Stops at the first bill whose status is OWING_FEE. isOwe keeps the value of
                    // the last bill checked, so it is true only if such a bill was found.
                    for (RentalBriefOrderDTO rentalBill : rentalBills) {
                        isOwe = rentalBill.getStatus() != null && rentalBill.getStatus() == SiteBillStatus.OWING_FEE.getCode();
                        if (isOwe) {
                            unCompleteOrder = rentalBill;
                            break;
                        }
                    }

                    if (isOwe) {
                        final RentalBriefOrderDTO rentalBriefOrderDTO = unCompleteOrder;
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.dialog_title_hint)
                                .setMessage("您有欠费订单，需完成支付后才可再次预约车位。")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("去支付", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        OrderDetailActivity.actionActivity(ParkActivity.this, rentalBriefOrderDTO.getRentalBillId());
                                    }
                                })
                                .create();
                        alertDialog.show();
                        // This break leaves the whole case, so an owing user gets only the pay
                        // dialog and is not sent to the VIP URL.
                        break;
                    }
                }

                // Here the plate is optional: it is saved only when digits were typed, and the
                // booking itself uses only mVIPParkingUrl.
                String plateNumber = mEtCarNo.getText().toString().trim();
                if (!Utils.isNullString(plateNumber)) {
                    plateNumber = mTvCarAreaPrefix.getText().toString().trim() + mTvCarAreaCode.getText().toString().trim() + plateNumber;
                    LocalPreferences.saveString(ParkActivity.this, "pref_key_plate_number", plateNumber);
                }

                // With no VIP URL configured for the lot, a successful check leads nowhere.
                if (!Utils.isNullString(mVIPParkingUrl)) {
                    UrlHandler.redirect(ParkActivity.this, mVIPParkingUrl);
                }
                break;
            case Constant.GET_PARKING_CARDS_REQUEST_ID:  /* 月卡信息*/
                // The plate is read from the request command, so the apply prompt uses the plate
                // that was actually queried even if the text fields changed meanwhile.
                GetParkingCardsCommand getParkingCardsCommand = (GetParkingCardsCommand) request.getCommand();
                List<ParkingCardDTO> parkingCardDTOs = ((GetParkingCardsRestResponse) response).getResponse();
                /* 查询无车辆信息，提示查询无此车辆关联月卡，是否需要申请月卡*/
                if (CollectionUtils.isNotEmpty(parkingCardDTOs)) {
                    if (parkingCardDTOs.size() == 1) {
                        ParkingCardDTO parkingCardDTO = parkingCardDTOs.get(0);
                        String data;
                        // One card is routed by status: NORMAL opens recharge, EXPIRED shows a
                        // contact-management dialog, SUPPORT_EXPIRED_RECHARGE opens renewal with
                        // the end time. A null status or any other status does nothing.
                        if (parkingCardDTO.getCardStatus() != null) {
                            switch (ParkingCardStatus.fromCode(parkingCardDTO.getCardStatus())) {
                                case NORMAL:
                                    data = GsonHelper.toJson(parkingCardDTO);
                                    CardRechargeActivity.actionActivity(this, data, parkingLotDTO.getMonthlyDiscount(), parkingLotDTO.getMonthlyDiscountFlag(), parkingLotDTO.getInvoiceFlag());
                                    break;
                                case EXPIRED:
                                    AlertDialog expiredDialog = new AlertDialog.Builder(this)
                                            .setTitle(R.string.dialog_title_hint)
                                            .setMessage("该车月卡已过期，请联系管理处")
                                            .setNegativeButton(R.string.button_cancel, null)
                                            .create();
                                    expiredDialog.show();
                                    break;
                                case SUPPORT_EXPIRED_RECHARGE:
                                    data = GsonHelper.toJson(parkingCardDTO);
                                    CardRenewalActivity.actionActivity(this, data, parkingLotDTO.getMonthlyDiscount(), parkingLotDTO.getMonthlyDiscountFlag(), parkingLotDTO.getInvoiceFlag(), parkingCardDTO.getEndTime());
                                    break;
                            }
                        }
                    } else {
                        // Several cards for one plate: the user picks which ones to recharge in a
                        // list dialog.
                        showCardListDialog(parkingCardDTOs);
                    }
                } else {
                    // No card for the plate leads to the apply-or-info dialog, depending on
                    // isSupportApplyCard.
                    showConfirmDialog(getParkingCardsCommand.getPlateNumber());
                }
                break;
            case Constant.GET_PARKING_CAR_LOCK_INFO_REQUEST_ID:  /* 锁车信息*/
                final ParkingCarLockInfoDTO parkingCarLockInfoDTO = ((GetParkingCarLockInfoRestResponse)response).getResponse();
                final GetParkingCarLockInfoCommand cmd = (GetParkingCarLockInfoCommand) request.getCommand();
                if (parkingCarLockInfoDTO != null) {
                    // The lock screen needs a plate, so a missing one is filled from the plate
                    // sent in the request.
                    if (Utils.isNullString(parkingCarLockInfoDTO.getPlateNumber())) {
                        parkingCarLockInfoDTO.setPlateNumber(cmd.getPlateNumber());
                    }
                    // A null verification flag does nothing. UN_AUTHORIZED offers to bind,
                    // AUDITING offers the flow-case page, and every other status goes straight to
                    // the lock screen.
                    if (parkingCarLockInfoDTO.getCarVerificationFlag() != null) {
                        switch (ParkingCarVerificationStatus.fromCode(parkingCarLockInfoDTO.getCarVerificationFlag())) {
                            case UN_AUTHORIZED:     //  未绑定
                                AlertDialog confirmDialog = new AlertDialog.Builder(this)
                                        .setTitle(R.string.dialog_title_hint)
                                        .setMessage("该车牌号未认证，请先绑定车辆")
                                        .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Binds the vehicle using the username known at tap
                                                // time; the reply opens the vehicle detail screen
                                                // via the verification branch.
                                                mParkHandler.requestCarVerification(parkingLotDTO.getId(), cmd.getPlateNumber(), username, null, ParkingCarVerificationType.IGNORE_REPEAT_UN_AUTHORIZED.getCode());
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .create();
                                confirmDialog.show();
                                break;
                            case AUDITING:  // 认证中
                                confirmDialog = new AlertDialog.Builder(this)
                                        .setTitle(R.string.dialog_title_hint)
                                        .setMessage("该车牌号正在审核中，请先完成认证")
                                        .setPositiveButton("查看详情", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The details button does nothing when no flow-case
                                                // URL came back.
                                                if (!Utils.isNullString(parkingCarLockInfoDTO.getFlowCaseUrl())) {
                                                    com.taltevo.android.router.Router.open(ParkActivity.this, parkingCarLockInfoDTO.getFlowCaseUrl());
                                                }
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .create();
                                confirmDialog.show();
                                break;
                            default:    //  已认证
                                String json = GsonHelper.toJson(parkingCarLockInfoDTO);
                                LockActivity.actionActivity(this, json);
                                break;
                        }
                    }

                } else {
                    // A null lock-info reply is read as the car not being in the lot.
                    AlertDialog confirmDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title_hint)
                            .setMessage("该车当前不在场，无法进行锁车/解锁操作")
                            .setPositiveButton(R.string.dialog_ok_button_text, null)
                            .create();
                    confirmDialog.show();
                }
                break;
            case Constant.LIST_ORGANIZATION_PERSONNELS_REQUEST_ID:  /* 通讯录联系人*/
                ListOrganizationContactCommandResponse listOrganizationContactCommandResponse = ((ListOrganizationContactsRestResponse) response).getResponse();
                // Only the first member's name is used, and only when it is non-empty, so username
                // keeps its earlier value otherwise.
                if (listOrganizationContactCommandResponse != null &&
                        CollectionUtils.isNotEmpty(listOrganizationContactCommandResponse.getMembers())) {
                    List<OrganizationContactDTO> members = listOrganizationContactCommandResponse.getMembers();
                    if (!Utils.isNullString(members.get(0).getContactName())) {
                        username = members.get(0).getContactName();
                    }
                }
                break;
        }
    }

    // Shows the cards in a list dialog; confirming opens a recharge screen for each checked
    // position and dismisses the dialog. With nothing checked the confirm button does nothing.
    private void showCardListDialog(List<ParkingCardDTO> parkingCardDTOs) {
        final Dialog dialog = new Dialog(this, R.style.WaitingDialog);
        View view = mInflater.inflate(R.layout.dialog_card_list, null);
        final ListView listView = (ListView) view.findViewById(R.id.list);
        TextView textConfirm = (TextView) view.findViewById(R.id.text_confirm);
        textConfirm.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Checked positions are keys in the array; a key can hold false once an item has
                // been unchecked, so only true entries are acted on, and each key indexes back
                // into parkingCardDTOs.
                SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
                int nSize = sparseBooleanArray.size();
                for (int i = 0; i < nSize; i++) {
                    if (sparseBooleanArray.valueAt(i)) {
                        ParkingCardDTO parkingCardDTO = parkingCardDTOs.get(sparseBooleanArray.keyAt(i));
                        String data = GsonHelper.toJson(parkingCardDTO);
                        CardRechargeActivity.actionActivity(ParkActivity.this, data, parkingLotDTO.getMonthlyDiscount(), parkingLotDTO.getMonthlyDiscountFlag(), parkingLotDTO.getInvoiceFlag());
                        dialog.dismiss();
                    }
                }
            }
        });
        listView.setAdapter(new CardAdapter(parkingCardDTOs));
        dialog.setContentView(view);
        dialog.show();
    }

    // Reached when no card matches the plate. Lots that allow applying get an apply button running
    // the same request-type routing as applyCard; other lots get an information dialog only.
    private void showConfirmDialog(final String plateNumber) {
        AlertDialog alertDialog;
        if (isSupportApplyCard) {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_hint)
                    .setMessage(R.string.dialog_open_card_msg)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.dialog_open_card_confirm_tips, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Access and the selected lot are checked again at tap time, because
                            // the dialog may outlive changes to the selection.
                            if (AccessController.verify(ParkActivity.this, new Access[]{Access.AUTH, Access.SERVICE}) && parkingLotDTO != null) {
                                if (CollectionUtils.isNotEmpty(mParkingCardRequestTypeDTOs)) {
                                    if (mParkingCardRequestTypeDTOs.size() > 1) {
                                        ApplyCardChooseActivity.actionActivity(ParkActivity.this, GsonHelper.toJson(mParkingCardRequestTypeDTOs), mCardTypeTip, GsonHelper.toJson(parkingLotDTO), plateNumber);
                                    } else {
                                        ApplyCardActivity.actionActivity(ParkActivity.this, GsonHelper.toJson(parkingLotDTO), plateNumber, mParkingCardRequestTypeDTOs.get(0).getCardTypeId());
                                    }
                                } else {
                                    ApplyCardActivity.actionActivity(ParkActivity.this, GsonHelper.toJson(parkingLotDTO), plateNumber, "");
                                }
                            }
                        }
                    })
                    .create();
        } else {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_hint)
                    .setMessage(R.string.dialog_disabled_open_card_msg)
                    .setPositiveButton(R.string.button_confirm, null)
                    .create();
        }
        alertDialog.show();
    }

    // Builds the tile grid for the current flags and appends it to mContainer. Titles, icons and
    // listeners go into three parallel lists in a fixed order (fee, recharge, apply, VIP, search,
    // lock), and the list size picks one of six layouts. Callers must clear mContainer first.
    private void initGrid() {
        // Tile height is a 16:9 ratio of half the usable width. Example: display 1080 px, gap 40
        // px gives 1040; width (1040 - 10) / 2 = 515; height 515 * 9 / 16 = 289 after integer
        // division.
        int scrWidth = WidgetUtils.displayWidth(this) - getResources().getDimensionPixelOffset(R.dimen.parking_grid_layout_gap);
        int width = (scrWidth - 10) / 2;
        int height = width * 9 / 16;

        ELog.d(TAG, isSupportTempFee + "," + isSupportApplyCard + "," + isLockable + "," + isSearchCar + "," + isVIPReserve);
        Drawable tempFeeDrawable = ContextCompat.getDrawable(this, R.drawable.paking_fee);
        Drawable rechargeDrawable = ContextCompat.getDrawable(this, R.drawable.paking_recharge);
        Drawable applyDrawable = ContextCompat.getDrawable(this, R.drawable.paking_apply);
        Drawable searchCarDrawable = ContextCompat.getDrawable(this, R.drawable.paking_search_car);
        Drawable lockCarDrawable = ContextCompat.getDrawable(this, R.drawable.paking_lock_unlock_car);
        Drawable vipParkingDrawable = ContextCompat.getDrawable(this, R.drawable.vip_parking);

        List<String> titleList = new ArrayList<>();
        List<Drawable> drawables = new ArrayList<>();
        List<View.OnClickListener> listenerList = new ArrayList<>();

        /* searchCarFlag 为 1 时仅显示寻车*/
        switch (searchCarFlag) {
            case 1:
                titleList.add("寻车");
                drawables.add(searchCarDrawable);
                listenerList.add(new MildClickListener() {
                    @Override
                    public void onMildClick(View view) {
                        searchCar();
                    }
                });
                break;
            default:
                // Each supported feature adds one entry to all three lists at the same index, so
                // the index ties a title to its icon and click action.
                if (isSupportTempFee) {
                    titleList.add("临时车缴费");
                    drawables.add(tempFeeDrawable);
                    listenerList.add(new MildClickListener() {
                        @Override
                        public void onMildClick(View v) {
                            tempRecharge();
                        }
                    });
                }
                if (isSupportRecharge) {
                    titleList.add("月卡充值");
                    drawables.add(rechargeDrawable);
                    listenerList.add(new MildClickListener() {
                        @Override
                        public void onMildClick(View v) {
                            recharge();
                        }
                    });
                }
                if (isSupportApplyCard) {
                    titleList.add("申请月卡");
                    drawables.add(applyDrawable);
                    listenerList.add(new MildClickListener() {
                        @Override
                        public void onMildClick(View v) {
                            applyCard();
                        }
                    });
                }
                if (isVIPReserve) {
                    titleList.add("VIP车位预约");
                    drawables.add(vipParkingDrawable);
                    listenerList.add(new MildClickListener() {
                        @Override
                        public void onMildClick(View v) {
                            vipReserve();
                        }
                    });
                }
                if (isSearchCar) {
                    titleList.add("寻车");
                    drawables.add(searchCarDrawable);
                    listenerList.add(new MildClickListener() {
                        @Override
                        public void onMildClick(View view) {
                            searchCar();
                        }
                    });
                }
                if (isLockable) {
                    titleList.add("锁车|解锁");
                    drawables.add(lockCarDrawable);
                    listenerList.add(new MildClickListener() {
                        @Override
                        public void onMildClick(View view) {
                            lock();
                        }
                    });
                }
                break;
        }



        // Sizes 1 to 6 each have a matching layout; with every flag off the size is 0 and no case
        // matches, so the container stays empty.
        switch (titleList.size()) {
            case 1:
                View sixView = View.inflate(this, R.layout.layout_parking_main_one, null);
                // The single tile spans the full width and uses the computed 16:9 height; its icon
                // goes on the left.
                FrameLayout.LayoutParams oneParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                sixView.setLayoutParams(oneParams);
                sixView.setOnClickListener(listenerList.get(0));
                TextView titleTextView = (TextView) sixView.findViewById(R.id.text);
                titleTextView.setText(titleList.get(0));
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(drawables.get(0), null, null, null);
                mContainer.addView(sixView);
                break;
            case 2:
                View twoView = View.inflate(this, R.layout.layout_parking_main_two, null);
                View container1 = twoView.findViewById(R.id.container1);
                // Each tile container's layout height is set directly before the view is attached,
                // so it applies at the first layout.
                container1.getLayoutParams().height = height;
                container1.setOnClickListener(listenerList.get(0));
                TextView textView1 = (TextView) twoView.findViewById(R.id.text1);
                textView1.setText(titleList.get(0));
                textView1.setCompoundDrawablesWithIntrinsicBounds(drawables.get(0), null, null, null);

                View container2 = twoView.findViewById(R.id.container2);
                container2.getLayoutParams().height = height;
                container2.setOnClickListener(listenerList.get(1));
                TextView textView2 = (TextView) twoView.findViewById(R.id.text2);
                // In the two-tile layout the search title is padded with trailing spaces; other
                // titles are set unchanged.
                if ("寻车".equals(titleList.get(1))) {
                    textView2.setText("寻车         ");
                } else {
                    textView2.setText(titleList.get(1));
                }
                textView2.setCompoundDrawablesWithIntrinsicBounds(drawables.get(1), null, null, null);
                mContainer.addView(twoView);
                break;
            case 3:
                View threeView = View.inflate(this, R.layout.layout_parking_main_three, null);
                View container3 = threeView.findViewById(R.id.container1);
                container3.getLayoutParams().height = height;
                container3.setOnClickListener(listenerList.get(0));
                TextView textView3 = (TextView) threeView.findViewById(R.id.text1);
                textView3.setText(titleList.get(0));
                textView3.setCompoundDrawablesWithIntrinsicBounds(drawables.get(0), null, null, null);

                View container4 = threeView.findViewById(R.id.container2);
                container4.getLayoutParams().height = height;
                container4.setOnClickListener(listenerList.get(1));
                TextView textView4 = (TextView) threeView.findViewById(R.id.text2);
                textView4.setText(titleList.get(1));
                // From the second tile of the three-tile layout onward, icons are placed above the
                // text instead of to the left.
                textView4.setCompoundDrawablesWithIntrinsicBounds(null, drawables.get(1), null, null);

                View container5 = threeView.findViewById(R.id.container3);
                container5.setOnClickListener(listenerList.get(2));
                container5.getLayoutParams().height = height;
                TextView textView5 = (TextView) threeView.findViewById(R.id.text3);
                textView5.setText(titleList.get(2));
                textView5.setCompoundDrawablesWithIntrinsicBounds(null, drawables.get(2), null, null);

                mContainer.addView(threeView);
                break;
            case 4:
                View fourView = View.inflate(this, R.layout.layout_parking_main_four, null);
                View container6 = fourView.findViewById(R.id.container1);
                container6.getLayoutParams().height = height;
                container6.setOnClickListener(listenerList.get(0));
                TextView textView6 = (TextView) fourView.findViewById(R.id.text1);
                textView6.setText(titleList.get(0));
                // In the four-tile layout the first two tiles have left icons and the last two
                // have top icons.
                textView6.setCompoundDrawablesWithIntrinsicBounds(drawables.get(0), null, null, null);

                View container7 = fourView.findViewById(R.id.container2);
                container7.getLayoutParams().height = height;
                container7.setOnClickListener(listenerList.get(1));
                TextView textView7 = (TextView) fourView.findViewById(R.id.text2);
                textView7.setText(titleList.get(1));
                textView7.setCompoundDrawablesWithIntrinsicBounds(drawables.get(1), null, null, null);

                View container8 = fourView.findViewById(R.id.container3);
                container8.getLayoutParams().height = height;
                container8.setOnClickListener(listenerList.get(2));
                TextView textView8 = (TextView) fourView.findViewById(R.id.text3);
                textView8.setText(titleList.get(2));
                textView8.setCompoundDrawablesWithIntrinsicBounds(null, drawables.get(2), null, null);

                View container9 = fourView.findViewById(R.id.container4);
                container9.getLayoutParams().height = height;
                container9.setOnClickListener(listenerList.get(3));
                TextView textView9 = (TextView) fourView.findViewById(R.id.text4);
                textView9.setText(titleList.get(3));
                textView9.setCompoundDrawablesWithIntrinsicBounds(null, drawables.get(3), null, null);

                mContainer.addView(fourView);
                break;
            case 5:
                View fiveView = View.inflate(this, R.layout.layout_parking_main_five, null);
                View container10 = fiveView.findViewById(R.id.container1);
                container10.getLayoutParams().height = height;
                container10.setOnClickListener(listenerList.get(0));
                TextView textView10 = (TextView) fiveView.findViewById(R.id.text1);
                textView10.setText(titleList.get(0));
                // In the five-tile layout only the first tile has a left icon; tiles two to five
                // have top icons.
                textView10.setCompoundDrawablesWithIntrinsicBounds(drawables.get(0), null, null, null);

                View container11 = fiveView.findViewById(R.id.container2);
                container11.getLayoutParams().height = height;
                container11.setOnClickListener(listenerList.get(1));
                TextView textView11 = (TextView) fiveView.findViewById(R.id.text2);
                textView11.setText(titleList.get(1));
                textView11.setCompoundDrawablesWithIntrinsicBounds(null, drawables.get(1), null, null);

                View container12 = fiveView.findViewById(R.id.container3);
                container12.getLayoutParams().height = height;
                container12.setOnClickListener(listenerList.get(2));
                TextView textView12 = (TextView) fiveView.findViewById(R.id.text3);
                textView12.setText(titleList.get(2));
                textView12.setCompoundDrawablesWithIntrinsicBounds(null, drawables.get(2), null, null);

                View container13 = fiveView.findViewById(R.id.container4);
                container13.getLayoutParams().height = height;
                container13.setOnClickListener(listenerList.get(3));
                TextView textView13 = (TextView) fiveView.findViewById(R.id.text4);
                textView13.setText(titleList.get(3));
                textView13.setCompoundDrawablesWithIntrinsicBounds(null, drawables.get(3), null, null);

                View container14 = fiveView.findViewById(R.id.container5);
                container14.getLayoutParams().height = height;
                container14.setOnClickListener(listenerList.get(4));
                TextView textView14 = (TextView) fiveView.findViewById(R.id.text5);
                textView14.setText(titleList.get(4));
                textView14.setCompoundDrawablesWithIntrinsicBounds(null, drawables.get(4), null, null);

                mContainer.addView(fiveView);
                break;
            case 6:
                View sixView2 = View.inflate(this, R.layout.layout_parking_main_six, null);
                View container15 = sixView2.findViewById(R.id.container1);
                container15.getLayoutParams().height = height;
                container15.setOnClickListener(listenerList.get(0));
                TextView textView15 = (TextView) sixView2.findViewById(R.id.text1);
                textView15.setText(titleList.get(0));
                // In the six-tile layout tiles one and four have left icons; the others have top
                // icons.
                textView15.setCompoundDrawablesWithIntrinsicBounds(drawables.get(0), null, null, null);

                View container16 = sixView2.findViewById(R.id.container2);
                container16.getLayoutParams().height = height;
                container16.setOnClickListener(listenerList.get(1));
                TextView textView16 = (TextView) sixView2.findViewById(R.id.text2);
                textView16.setText(titleList.get(1));
                textView16.setCompoundDrawablesWithIntrinsicBounds(null, drawables.get(1), null, null);

                View container17 = sixView2.findViewById(R.id.container3);
                container17.getLayoutParams().height = height;
                container17.setOnClickListener(listenerList.get(2));
                TextView textView17 = (TextView) sixView2.findViewById(R.id.text3);
                textView17.setText(titleList.get(2));
                textView17.setCompoundDrawablesWithIntrinsicBounds(null, drawables.get(2), null, null);

                View container18 = sixView2.findViewById(R.id.container4);
                container18.getLayoutParams().height = height;
                container18.setOnClickListener(listenerList.get(3));
                TextView textView18 = (TextView) sixView2.findViewById(R.id.text4);
                textView18.setText(titleList.get(3));
                textView18.setCompoundDrawablesWithIntrinsicBounds(drawables.get(3), null, null, null);

                View container19 = sixView2.findViewById(R.id.container5);
                container19.getLayoutParams().height = height;
                container19.setOnClickListener(listenerList.get(4));
                TextView textView19 = (TextView) sixView2.findViewById(R.id.text5);
                textView19.setText(titleList.get(4));
                textView19.setCompoundDrawablesWithIntrinsicBounds(null, drawables.get(4), null, null);

                View container20 = sixView2.findViewById(R.id.container6);
                container20.getLayoutParams().height = height;
                container20.setOnClickListener(listenerList.get(5));
                TextView textView20 = (TextView) sixView2.findViewById(R.id.text6);
                textView20.setText(titleList.get(5));
                textView20.setCompoundDrawablesWithIntrinsicBounds(null, drawables.get(5), null, null);

                mContainer.addView(sixView2);
                break;
        }
    }

    @Override
    public void onUiSceneRetry() {
        // Retry repeats the initial lot list request; the reply runs the same selection and grid
        // building.
        mParkHandler.listParkingLots();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 1 and RESULT_OK are handled; the returned plate is split
        // into prefix, area code and digits the same way as the saved plate in loadData.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String plateNumber = data.getStringExtra("plateNumber");
                    if (!Utils.isNullString(plateNumber)) {
                        mTvCarAreaPrefix.setText(plateNumber.substring(0, 1));
                        mTvCarAreaCode.setText(plateNumber.substring(1, 2));
                        mEtCarNo.setText(plateNumber.substring(2, plateNumber.length()));
                        // Moves the cursor to the end of the restored digits so typing continues
                        // after them.
                        mEtCarNo.setSelection(mEtCarNo.getText().length());
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus no longer holds this destroyed activity and stops delivering
        // events to its views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // Delivered on the main thread, so the handler can change view visibility directly.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshVehicleEvent(RefreshVehicleEvent refreshVehicleEvent) {
        // A null event or one without a bound vehicle hides the redirect icon; only a bound
        // vehicle shows it.
        if (refreshVehicleEvent != null && refreshVehicleEvent.isBindVehicle) {
            mIvRedirect.setVisibility(View.VISIBLE);
        } else {
            mIvRedirect.setVisibility(View.GONE);
        }
    }
}
