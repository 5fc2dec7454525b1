/*
 * Shows a confirmation form for a VIP parking rental bill handed over as JSON, submits the
 * driver's plate and owner details for it, and then either reports a free booking or starts
 * payment. The bill, local preferences and the user cache pre-fill the form, and for users that
 * RentalUtils.isAuth accepts, the organization contact and address requests refine the name and
 * address. A tap on reserve runs checkValid, which builds mDTO; only then does mHandler send the
 * order request. Responses return through mHandler.onComplete and are routed by request id.
 * Payment outcomes arrive later as PaymentNotifyEvent and are acted on only once mOrderNo has been
 * set by a paid-order response.
 */
package com.taltevo.android.vendor.modual.park.vipparking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.pay.PaymentNotifyEvent;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.pay.ZlPayOrderInfoDTO;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.apply.ChooseOrgAddressActivity;
import com.taltevo.android.vendor.modual.park.constant.Constant;
import com.taltevo.android.vendor.modual.park.util.ParkUtil;
import com.taltevo.android.vendor.modual.resourcereservation.RentalUtils;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.order.CommonOrderDTO;
import com.taltevo.rest.order.PreOrderDTO;
import com.taltevo.rest.organization.ListOrganizationAddressesRestResponse;
import com.taltevo.rest.organization.ListOrganizationContactCommandResponse;
import com.taltevo.rest.organization.ListOrganizationContactsRestResponse;
import com.taltevo.rest.organization.OrgAddressDTO;
import com.taltevo.rest.organization.OrganizationContactDTO;
import com.taltevo.rest.rentalv2.AddRentalOrderUsingInfoResponse;
import com.taltevo.rest.rentalv2.AddRentalOrderUsingInfoRestResponse;
import com.taltevo.rest.rentalv2.AddRentalOrderUsingInfoV2Response;
import com.taltevo.rest.rentalv2.AddRentalOrderUsingInfoV2RestResponse;
import com.taltevo.rest.rentalv2.RentalBillDTO;
import com.taltevo.rest.rentalv2.VipParkingUseInfoDTO;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderConfirmActivity extends BaseFragmentActivity {
    /**
     * The pattern prints at most two fraction digits and drops trailing zeros, so 12.5 shows as
     * "12.5", 12.0 as "12" and 3.456 as "3.46".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

    private TextView mTvParkingLot;
    private TextView mTvCompanyName;
    private TextView mTvApartment;
    private TextView mTvUserName;
    private TextView mTvMobile;
    private TextView mTvTime;
    private TextView mTvCarAreaPrefix;
    private TextView mTvCarAreaCode;
    private EditText mEtCarNo;
    private CleanableEditText mEtCarOwnerName;
    private CleanableEditText mEtCarOwnerMobile;
    private CleanableEditText mEtCarOwnerCompany;
    private TextView mTvPrice;
    private SubmitTextView mTvReserve;
    private AlertDialog mCancelDialog;
    private AlertDialog mErrorDialog;

    /**
     * Read from the bill's custom-object JSON in loadData and copied into mDTO by checkValid; they
     * keep their field defaults (0 and null) when that JSON is absent or fails to parse.
     */
    private long mParkingLotId;
    private String mParkingLotName;

    /**
     * Stored plate from preferences; loadData splits it into first character, second character and
     * the rest to pre-fill the three plate fields.
     */
    private String mParkingPlateNumber;
    /**
     * Starts as the cached nickname and may be replaced by the first organization contact's name;
     * whichever value is current when reserve runs is sent with the order.
     */
    private String username;
    /**
     * Stays null until the address list arrives or the address chooser returns, and is passed
     * as-is to the order request, so users who skip the address requests submit null.
     */
    private Long mAddressId;

    private RentalBillDTO mRentalBillDTO;
    private byte mRentalType;
    /**
     * Rebuilt by each successful checkValid and serialized to JSON for the order request.
     */
    private VipParkingUseInfoDTO mDTO;
    /**
     * Null until a paid order response is handled; onPaymentNotifyEvent ignores every event while
     * it is null.
     */
    private Long mOrderNo;

    //价格
    private double total = 0;

    /**
     * The json extra is parsed back with GsonHelper in loadData as a RentalBillDTO; rentalType is
     * forwarded unchanged to the order request, with 0 used if the extra is absent.
     */
    public static void actionActivity(Context context, String json, byte rentalType) {
        Intent intent = new Intent(context, OrderConfirmActivity.class);
        intent.putExtra("json", json);
        intent.putExtra("rentalType", rentalType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_order_confirm);
        // initView must run before loadData, which writes into the views it looks up.
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        mTvParkingLot = (TextView) findViewById(R.id.tv_parking_lot);
        mTvCompanyName = (TextView) findViewById(R.id.tv_company_name);
        mTvApartment = (TextView) findViewById(R.id.tv_apartment);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvMobile = (TextView) findViewById(R.id.tv_mobile);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvCarAreaPrefix = (TextView) findViewById(R.id.tv_car_area_prefix);
        mTvCarAreaCode = (TextView) findViewById(R.id.tv_car_area_code);
        mEtCarNo = (EditText) findViewById(R.id.et_car_no);
        // setFilters replaces the whole filter array, so only AllCaps applies here and typed
        // letters are stored in upper case, e.g. "ab12" becomes "AB12".
        mEtCarNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});  //输入大写字母
        mEtCarOwnerName = (CleanableEditText) findViewById(R.id.et_car_owner_name);
        // The owner name and company fields get the ValidatorUtil length filter with limits 16 and
        // 32, each with its own toast text.
        ValidatorUtil.lengthFilterIgnoreChineseOrEnglish(this, mEtCarOwnerName, 16, "最多输入16个字");
        mEtCarOwnerMobile = (CleanableEditText) findViewById(R.id.et_car_owner_mobile);
        mEtCarOwnerCompany = (CleanableEditText) findViewById(R.id.et_car_owner_company);
        ValidatorUtil.lengthFilterIgnoreChineseOrEnglish(this, mEtCarOwnerCompany, 32, "最多输入32个字");

        // loadData checks the same condition to skip the organization requests, so hidden rows are
        // never filled.
        if (!RentalUtils.isAuth(this)) {
            //未认证取消显示工作地址
            findViewById(R.id.company_container).setVisibility(View.GONE);
            findViewById(R.id.building_container).setVisibility(View.GONE);
        }

        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvReserve = (SubmitTextView) findViewById(R.id.tv_reserve);

        // Keeps the reserve button above the soft keyboard by scrolling the whole container.
        autoScrollView(findViewById(R.id.container), mTvReserve);
    }

    /**
     * Accumulates across layout passes, since each scroll triggers another global layout.
     */
    private int scrollToPosition = 0;

    /**
     * 当软键盘弹起时,需要滚动箭头到到最后一个View可见为止,当软键盘关闭时,需要滚动到原来的位置
     *
     * @param root         最外层View
     * @param scrollToView 滚动到显示的View
     */
    private void autoScrollView(final View root, final View scrollToView) {
        // Fires on every global layout, including the one caused by its own scrollTo call.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                // Pixels of the root view hidden below the visible frame; e.g. a 1920 root with
                // visible bottom at 1100 gives 820.
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                // 大于150可以当作软键盘弹起
                if (rootInvisibleHeight > 150) {
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);
                    // Distance of the button's bottom below the visible bottom; with button top
                    // 1500, height 120 and visible bottom 1100 this adds 520, and after scrolling
                    // the button's window y becomes 980, the next pass adds 0 and the position
                    // settles.
                    int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                    scrollToPosition += srollHeight;
                } else {
                    // Keyboard closed, so the container returns to its unscrolled position.
                    scrollToPosition = 0;
                }
                root.scrollTo(0, scrollToPosition);
            }
        });
    }

    private void initListener() {
        mTvCarAreaPrefix.setOnClickListener(mMildClickListener);
        mTvCarAreaCode.setOnClickListener(mMildClickListener);
        mTvReserve.setOnClickListener(mMildClickListener);
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // Dispatches by view id; the two plate pickers and the reserve button share this one
            // listener.
            switch (v.getId()) {
                case R.id.tv_car_area_prefix:
                    // checkValid later reads whatever text these two TextViews hold as the first
                    // two plate characters, so the pickers feed the plate through the view text
                    // alone.
                    ParkUtil.showDialog(OrderConfirmActivity.this, mTvCarAreaPrefix, getResources().getStringArray(R.array.car_prefix_items));
                    break;

                case R.id.tv_car_area_code:
                    ParkUtil.showDialog(OrderConfirmActivity.this, mTvCarAreaCode, getResources().getStringArray(R.array.alphabet_items));
                    break;
                case R.id.tv_reserve:
                    reserve();
                    break;
                default:
                    break;
            }
        }
    };

    private void loadData() {
        Intent intent = getIntent();
        String json = intent.getStringExtra("json");
        mRentalBillDTO = GsonHelper.fromJson(json, RentalBillDTO.class);
        mRentalType = intent.getByteExtra("rentalType", (byte) 0);

        // The custom object is expected to be a JSON string with parkingLotId and parkingLotName;
        // a parse failure is only logged and leaves both fields unset.
        String customObject = mRentalBillDTO.getCustomObject();
        if (!Utils.isNullString(customObject)) {
            try {
                JSONObject jsonObject = new JSONObject(customObject);
                mParkingLotId = jsonObject.optLong("parkingLotId");
                mParkingLotName = jsonObject.optString("parkingLotName");
                mTvParkingLot.setText(mParkingLotName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String time = mRentalBillDTO.getUseDetail();
        if (!Utils.isNullString(time)) {
            mTvTime.setText(time);
        }

        if (!Utils.isNullString(EntityHelper.getEntityContextDisplay())) {
            mTvCompanyName.setText(EntityHelper.getEntityContextDisplay());
        }

        if (!Utils.isNullString(LocalPreferences.getAccount(this))) {
            mTvMobile.setText(LocalPreferences.getAccount(this));
        }

        // Set before the contact request so the name shows immediately and is still sent if that
        // request yields no usable name.
        username = UserCacheSupport.get(this).getNickName();
        mTvUserName.setText(username);

        //价格显示
        total = mRentalBillDTO.getTotalPrice() == null ? 0 : mRentalBillDTO.getTotalPrice().doubleValue();
        // Builds "¥" plus the formatted amount: the symbol at index 0 gets 14dip and indexes 1 to
        // the end get 20dip, e.g. 25.5 gives "¥25.5" with "25.5" larger.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("¥");
        ssb.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(DECIMAL_FORMAT.format(total));
        // Set after appending the amount so ssb.length() covers all of its digits.
        ssb.setSpan(new AbsoluteSizeSpan(20, true), 1, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvPrice.setText(ssb);

        mParkingPlateNumber = LocalPreferences.getString(this, "pref_key_plate_number", "");
        //设置车牌号
        if (!Utils.isNullString(mParkingPlateNumber)) {
            mTvCarAreaPrefix.setText(mParkingPlateNumber.substring(0, 1));
            mTvCarAreaCode.setText(mParkingPlateNumber.substring(1, 2));
            mEtCarNo.setText(mParkingPlateNumber.substring(2, mParkingPlateNumber.length()));
            // Puts the cursor after the pre-filled text.
            mEtCarNo.setSelection(mEtCarNo.getText().length());
        }

        // Both requests run in parallel and their results can arrive in either order, since each
        // updates separate fields.
        if (RentalUtils.isAuth(this)) {
            mHandler.listOrganizationContact();
            mHandler.listOrganizationAddresses();
        } else {
            mTvApartment.setText("无");
        }
    }

    /**
     * checkValid must succeed first because it builds the mDTO that is serialized into the
     * request.
     */
    private void reserve() {
        if (checkValid()) {
            mHandler.addRentalOrderUsingInfo(mRentalBillDTO.getRentalBillId(), mRentalType, GsonHelper.toJson(mDTO), username, mAddressId);
        }
    }

    /**
     * Checks run in a fixed order, the plate remainder, owner name, mobile presence and then
     * mobile format, and the first failure shows its toast and returns false with mDTO left
     * unchanged; the company is optional.
     */
    private boolean checkValid() {
        boolean result = false;

        String carNo = mEtCarNo.getText().toString().trim();
        if (Utils.isNullString(carNo)) {
            ToastManager.showToastShort(this, R.string.license_plate_number_not_null_tips);
            return result;
        }

        String carOwnerName = mEtCarOwnerName.getText().toString().trim();
        if (Utils.isNullString(carOwnerName)) {
            ToastManager.showToastShort(this, R.string.car_owner_name_not_null_tips);
            return result;
        }

        String carOwnerMobile = mEtCarOwnerMobile.getText().toString().trim();
        if (Utils.isNullString(carOwnerMobile)) {
            ToastManager.showToastShort(this, R.string.car_owner_mobile_not_null_tips);
            return result;
        }

        if (!ValidatorUtil.isPhoneNumber(carOwnerMobile)) {
            ToastManager.showToastShort(this, R.string.toast_sign_in_correct_phone);
            return result;
        }

        String carOwnerCompany = mEtCarOwnerCompany.getText().toString().trim();

        String carAreaPrefix = mTvCarAreaPrefix.getText().toString().trim();
        String carAreaCode = mTvCarAreaCode.getText().toString().trim();
        // E.g. prefix "X", code "Y" and typed "12345" give "XY12345"; the stored preference is not
        // updated from it.
        String plateNumber = carAreaPrefix + carAreaCode + carNo;

        // Hides the keyboard only once all checks have passed, so a failing field keeps it open
        // for correction.
        SmileyUtils.hideSoftInput(this, mEtCarOwnerMobile);

        mDTO = new VipParkingUseInfoDTO();
        mDTO.setParkingLotId(mParkingLotId);
        mDTO.setParkingLotName(mParkingLotName);
        mDTO.setPlateNumber(plateNumber);
        mDTO.setPlateOwnerName(carOwnerName);
        mDTO.setPlateOwnerPhone(carOwnerMobile);
        // An empty company leaves the enterprise name unset rather than sending an empty string.
        if (!Utils.isNullString(carOwnerCompany)) {
            mDTO.setPlateOwnerEnterpriseName(carOwnerCompany);
        }

        // The price string is the bill price's own toString, while the screen shows it through
        // DECIMAL_FORMAT.
        if (mRentalBillDTO.getTotalPrice() != null) {
            mDTO.setPriceStr(mRentalBillDTO.getTotalPrice().toString());
        }

        result = true;

        return result;
    }

    /**
     * Routes each completed request by id; the two order ids share behavior but expect different
     * response types.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case Constant.ADD_RENTAL_ORDER_USING_INFO_REQUEST_ID://车位预订
                onRentalOrderUsingInfoComplete(response);
                break;

            case Constant.ADD_RENTAL_ORDER_USING_INFO_V2_REQUEST_ID: //车位预订
                onRentalOrderUsingInfoV2Complete(response);
                break;

            case Constant.LIST_ORGANIZATION_PERSONNELS_REQUEST_ID://查询用户
                listOrganizationContactsComplete(response);
                break;

            case Constant.LIST_ORGANIZATION_ADDRESSES_REQUEST_ID://获取用户认证过的地址列表
                listOrganizationAddresses(response);
                break;
            default:
                break;
        }
    }

    /**
     * The first address becomes the default, shown as building name followed directly by apartment
     * name, e.g. "A" and "101" give "A101".
     */
    private void listOrganizationAddresses(RestResponseBase response) {
        ListOrganizationAddressesRestResponse listOrganizationAddressesRestResponse = (ListOrganizationAddressesRestResponse) response;
        final List<OrgAddressDTO> orgAddressDTOs = listOrganizationAddressesRestResponse.getResponse();

        if (CollectionUtils.isNotEmpty(orgAddressDTOs)) {
            mAddressId = orgAddressDTOs.get(0).getAddressId();
            mTvApartment.setText(orgAddressDTOs.get(0).getBuildingName() + orgAddressDTOs.get(0).getApartmentName());

            // The chooser is offered only when there is more than one address; with exactly one,
            // the row stays plain and unclickable.
            if (orgAddressDTOs.size() > 1) {
                Drawable nextDraw = ContextCompat.getDrawable(this, R.drawable.ic_navigation_next);
                mTvApartment.setCompoundDrawablesWithIntrinsicBounds(null, null, nextDraw, null);
                mTvApartment.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        // Passes the full list as JSON and the current id; the pick comes back
                        // through onActivityResult.
                        ChooseOrgAddressActivity.actionActivity(OrderConfirmActivity.this, GsonHelper.toJson(orgAddressDTOs), mAddressId);
                    }
                });
            }
        } else {
            mTvApartment.setText("无");
        }
    }

    /**
     * Only the first member's name is used and only if non-empty; otherwise the cached nickname
     * stays.
     */
    private void listOrganizationContactsComplete(RestResponseBase response) {
        ListOrganizationContactsRestResponse listOrganizationContactsRestResponse = (ListOrganizationContactsRestResponse) response;
        ListOrganizationContactCommandResponse listOrganizationContactCommandResponse = listOrganizationContactsRestResponse.getResponse();
        if (listOrganizationContactCommandResponse != null && CollectionUtils.isNotEmpty(listOrganizationContactCommandResponse.getMembers())) {
            List<OrganizationContactDTO> members = listOrganizationContactCommandResponse.getMembers();

            if (!Utils.isNullString(members.get(0).getContactName())) {
                username = members.get(0).getContactName();
                mTvUserName.setText(username);
            }
        }
    }

    private void onRentalOrderUsingInfoComplete(RestResponseBase response) {
        // The free path ignores the response content and leaves mOrderNo null, so later payment
        // events are ignored.
        if (total == 0) {
            //0元支付成功
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint)
                    .setMessage(R.string.booking_success)
                    .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OrderDetailActivity.actionActivity(OrderConfirmActivity.this, mRentalBillDTO.getRentalBillId());
                            finish();
                            finish();
                        }
                    }).create();
            // Outside taps cannot dismiss it, while the back key still cancels, which only closes
            // this screen without opening the order detail.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        } else {
            AddRentalOrderUsingInfoRestResponse addRentalOrderUsingInfoRestResponse = (AddRentalOrderUsingInfoRestResponse) response;
            AddRentalOrderUsingInfoResponse addRentalOrderUsingInfoResponse = addRentalOrderUsingInfoRestResponse.getResponse();

            if (addRentalOrderUsingInfoResponse != null && addRentalOrderUsingInfoResponse.getOrderDTO() != null) {
                CommonOrderDTO orderDTO = addRentalOrderUsingInfoResponse.getOrderDTO();
                //支付回调用
                mOrderNo = Utils.isNullString(orderDTO.getOrderNo()) ? 0 : Long.parseLong(orderDTO.getOrderNo());

                // Copies the order's payment fields one by one into the payment manager's own
                // order type before starting payment.
                ZlPayOrderInfoDTO order = new ZlPayOrderInfoDTO();
                order.orderType = orderDTO.getOrderType();
                order.subject = orderDTO.getSubject();
                order.body = orderDTO.getBody();
                order.totalFee = String.valueOf(orderDTO.getTotalFee());
                order.orderNo = orderDTO.getOrderNo();
                order.signature = orderDTO.getSignature();
                order.appKey = orderDTO.getAppKey();
                order.timestamp = orderDTO.getTimestamp();
                order.randomNum = orderDTO.getRandomNum();
                ZlPayManager.getInstance().pay(this, order);
            }
        }
    }

    /**
     * Same flow as the first version, but the response carries a PreOrderDTO that is passed to the
     * payment manager directly.
     */
    private void onRentalOrderUsingInfoV2Complete(RestResponseBase response) {
        if (total == 0) {
            //0元支付成功
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint)
                    .setMessage(R.string.booking_success)
                    .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OrderDetailActivity.actionActivity(OrderConfirmActivity.this, mRentalBillDTO.getRentalBillId());
                            finish();
                            finish();
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        } else {
            AddRentalOrderUsingInfoV2RestResponse addRentalOrderUsingInfoRestResponse = (AddRentalOrderUsingInfoV2RestResponse) response;
            AddRentalOrderUsingInfoV2Response addRentalOrderUsingInfoResponse = addRentalOrderUsingInfoRestResponse.getResponse();

            if (addRentalOrderUsingInfoResponse != null && addRentalOrderUsingInfoResponse.getPreOrderDTO() != null) {
                PreOrderDTO orderDTO = addRentalOrderUsingInfoResponse.getPreOrderDTO();
                //支付回调用
                mOrderNo = orderDTO.getOrderId();

                ZlPayManager.getInstance().pay(this, orderDTO);
            }
        }
    }

    /**
     * Runs on the main thread because it shows dialogs and starts activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentNotifyEvent(PaymentNotifyEvent event) {
        if (null == mOrderNo) {
            return;
        }

        // Success opens the order detail and closes this screen; failure keeps the screen open so
        // reserve can be tapped again; cancel shows a dialog whose button opens the order detail.
        switch (event.getStatus()) {
            case 0:
                //支付成功
                OrderDetailActivity.actionActivity(this, mRentalBillDTO.getRentalBillId());
                finish();
                break;
            case -1:
                //出错显示
                if (null == mErrorDialog) {
                    mErrorDialog = new AlertDialog.Builder(this).setMessage("支付失败，请重试")
                            .setPositiveButton("我知道了", null)
                            .create();
                }
                mErrorDialog.show();
                break;
            case -2:
                //取消支付显示
                if (null == mCancelDialog) {
                    mCancelDialog = new AlertDialog.Builder(this).setMessage("您已取消支付")
                            .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    OrderDetailActivity.actionActivity(OrderConfirmActivity.this, mRentalBillDTO.getRentalBillId());
                                    finish();
                                }
                            })
                            .create();
                }
                mCancelDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Bridges requests to this activity: call runs them through the activity's executeRequest and
     * onComplete forwards results to onRequestComplete; progress hooks are empty, so the reserve
     * button's state is the only progress shown.
     */
    private ParkHandler mHandler = new ParkHandler(this) {
        @Override
        public void progressShow() {

        }

        @Override
        public void progressHide() {

        }

        @Override
        public void call(Request request) {
            OrderConfirmActivity.this.executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // Only the two order request ids touch the reserve button, set to state 2 while
            // running and back to 1 when done or quit, so the contact and address requests never
            // change it.
            switch (state) {
                case RUNNING:
                    switch (request.getId()) {
                        case Constant.ADD_RENTAL_ORDER_USING_INFO_REQUEST_ID:
                        case Constant.ADD_RENTAL_ORDER_USING_INFO_V2_REQUEST_ID:
                            mTvReserve.updateState(2);
                            break;
                        default:
                            break;
                    }

                    break;
                case DONE:
                case QUIT:
                    switch (request.getId()) {
                        case Constant.ADD_RENTAL_ORDER_USING_INFO_REQUEST_ID:
                        case Constant.ADD_RENTAL_ORDER_USING_INFO_V2_REQUEST_ID:
                            mTvReserve.updateState(1);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            OrderConfirmActivity.this.onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errorCode, String errorDescription) {
            // Resets the reserve button to state 1 on an order request error, matching the DONE
            // and QUIT handling.
            switch (request.getId()) {
                case Constant.ADD_RENTAL_ORDER_USING_INFO_REQUEST_ID:
                case Constant.ADD_RENTAL_ORDER_USING_INFO_V2_REQUEST_ID:
                    mTvReserve.updateState(1);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored, keeping the previous address id and text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // Request code 100 returns the chosen address id under "id" and its display
                    // text under "addressName", replacing both the id sent with the order and the
                    // apartment row text.
                    mAddressId = (Long) data.getSerializableExtra("id");
                    String name = data.getStringExtra("addressName");
                    mTvApartment.setText(name);
                    break;
                default:
                    break;
            }
        }
    }
}
