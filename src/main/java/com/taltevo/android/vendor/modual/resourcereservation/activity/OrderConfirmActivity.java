/*
 * Shows a pending rental bill for confirmation, lets the user pick extra site items and fill in a
 * form, then submits the bill and either starts online payment or hands off to an approval flow. A
 * launch goes through actionActivity, whose JSON and boxed extras parseArguments reads back.
 * initData fills the header and starts a lookup whose response (request 1) builds the form editor
 * and the item list. Pressing pay runs confirmOrder, which first uploads any picked files through
 * attachTransaction and onUploadComplete, then sends the bill with the entries built by
 * addRentalAttachments. Replies reach onRequestComplete by request id, with 2 and 3 as the two
 * bill-submission response shapes and 5 as the deletion sent by Back, while payment results come
 * through onPaymentNotifyEvent, matched on mOrderNo.
 */
package com.taltevo.android.vendor.modual.resourcereservation.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.base.OnRequest;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.editor.resourcereservation.ResourceReservationEditorOrderConfirm;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.pay.PaymentNotifyEvent;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.pay.ZlPayOrderInfoDTO;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.router.Route;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.NoScrollListView;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.sdk.widget.imageview.RoundedNetworkImageView;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.DoubleUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.constant.Constant;
import com.taltevo.android.vendor.modual.resourcereservation.OnChangeListener;
import com.taltevo.android.vendor.modual.resourcereservation.RentalUtils;
import com.taltevo.android.vendor.modual.resourcereservation.ResourceReserveHandler;
import com.taltevo.android.vendor.modual.resourcereservation.SiteItemComparable;
import com.taltevo.android.vendor.modual.resourcereservation.adapter.SiteItemAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.order.PreOrderDTO;
import com.taltevo.rest.organization.ListOrganizationAddressesRestResponse;
import com.taltevo.rest.organization.ListOrganizationContactCommandResponse;
import com.taltevo.rest.organization.ListOrganizationContactsRestResponse;
import com.taltevo.rest.organization.OrgAddressDTO;
import com.taltevo.rest.organization.OrganizationContactDTO;
import com.taltevo.rest.rentalv2.AddRentalBillItemCommandResponse;
import com.taltevo.rest.rentalv2.AddRentalBillItemV2Response;
import com.taltevo.rest.rentalv2.AddRentalItemBillRestResponse;
import com.taltevo.rest.rentalv2.AddRentalItemBillV2RestResponse;
import com.taltevo.rest.rentalv2.AttachmentDTO;
import com.taltevo.rest.rentalv2.FindRentalSiteItemsAndAttachmentsResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteItemsAndAttachmentsRestResponse;
import com.taltevo.rest.rentalv2.RentalBillDTO;
import com.taltevo.rest.rentalv2.RentalType;
import com.taltevo.rest.rentalv2.SiteItemDTO;
import com.taltevo.rest.rentalv2.admin.AttachmentConfigDTO;
import com.taltevo.rest.rentalv2.admin.AttachmentType;
import com.taltevo.rest.rentalv2.admin.PayMode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the OnChangeListener for the site-item adapter, so item selections move the running
 * total, and as the UploadRestCallback for attachment uploads.
 */
public class OrderConfirmActivity extends BaseFragmentActivity implements OnRequest, OnChangeListener, UploadRestCallback {

    private static final String TAG = OrderConfirmActivity.class.getSimpleName();

    /**
     * Formats amounts with at most two decimals and no trailing zeros: 120.0 shows as 120, 12.5 as
     * 12.5, and 99.999 rounds to 100.
     */
    private static final DecimalFormat sDecimalFormat = new DecimalFormat("#.##");
    /**
     * Order number of the payment started from this screen. onPaymentNotifyEvent ignores any event
     * whose order number differs, so events for other orders have no effect here.
     */
    private String mOrderNo;

    /**
     * Packs the launch arguments. The bill and the rule ids travel as JSON strings, with an empty
     * string for null, while the site id, pay mode and rental type go as boxed values that
     * parseArguments reads back with defaults.
     */
    public static void actionActivity(Context context, RentalBillDTO rentalBillDTO, ArrayList<Long> rentalSiteRulesIds, Long rentalSiteId, Byte payMode, Byte rentalType) {
        Intent intent = new Intent(context, OrderConfirmActivity.class);
        intent.putExtra("key_rental_bill_json", rentalBillDTO == null ? "" : GsonHelper.toJson(rentalBillDTO));
        intent.putExtra("key_rental_site_rule_ids", rentalSiteRulesIds == null ? "" : GsonHelper.toJson(rentalSiteRulesIds));
        intent.putExtra("key_rental_site_id", rentalSiteId);
        intent.putExtra("key_pay_mode",payMode);
        intent.putExtra("key_rental_type",rentalType);
        context.startActivity(intent);
    }

    private RentalBillDTO mRentalBillDTO;
    private LinearLayout mLayoutRentalCount;
    private LinearLayout mLayoutSitePrice;
    private LinearLayout mLayoutSpecification;
    private TextView mTvUserName;
    private TextView mTvMobile;
    private TextView mTvCompanyName;
    private TextView mTvApartment;
    private TextView mTvSiteName;
    private TextView mTvSpec;
    private TextView mTvInfo;
    private TextView mTvUseInfo;
    private TextView mTvRentalCount;
    private TextView mTvSitePrice;
    private TextView mTvTotalPrice;
    private TextView mTvHint;

    private NoScrollListView mRentalItemsListView;
    private SubmitTextView mTvPay;
    private LinearLayout mSubLayout;

    private SiteItemAdapter mSiteItemAdapter;
    /**
     * Running amount to pay. It starts at the bill's total price and moves by each amount reported
     * through onChange. A value of exactly 0 makes an online-pay submission skip payment and show
     * the booking-success dialog instead.
     */
    private double mTotal = 0.0;
    /**
     * Set once a submission is sent, so further taps on pay do nothing. It is cleared on an error
     * for request 2 or 3 and whenever the screen pauses or resumes.
     */
    private volatile boolean mIsPosting;
    private LinearLayout mUserInfoContainer;
    private Byte mPayMode;
    private Byte mRentalType;
    private Long mRentalSiteId;
    /**
     * Form for the bill's attachment fields. It stays null until the request 1 response arrives,
     * so before then confirmOrder skips validation and no form entries are sent.
     */
    private ResourceReservationEditorOrderConfirm mEditor;
    /**
     * Stays an empty list when the launch extra holds an empty string.
     */
    private List<Long> mRentalSiteRuleIds = new ArrayList<Long>();


    /**
     * Backing list shared with mSiteItemAdapter. It is refilled in place and never replaced, so
     * the adapter keeps seeing the same list.
     */
    private final List<SiteItemDTO> mSiteItemDTOs = new ArrayList<>();
    /**
     * Attachments sent with the bill. addRentalAttachments rebuilds them from scratch before every
     * submission.
     */
    private final List<AttachmentDTO> mRentalAttachments = new ArrayList<>();
    /**
     * Attachment configs from the request 1 response. Their order sets the order of entries in
     * mRentalAttachments.
     */
    private List<AttachmentConfigDTO> mConfigDTOs;
    private String username;
    /**
     * Address id of the first organization address returned, passed with the bill. It stays null
     * when no address comes back or the user fails the RentalUtils.isAuth check.
     */
    private Long mAddressId;
    /**
     * Set only from a result with request code 10 and sent as the single recommend-user entry.
     */
    private Long mRecommendUserId;

    /**
     * Uploads still outstanding. The completion that brings it to 0 triggers the bill submission.
     */
    private volatile int mAttachmentCount = 0;
    /**
     * Maps each upload request id to the attachment it was made from, so a finished upload can
     * copy the picked item's content type. Once the map is cleared, later completions are ignored.
     */
    private final SparseArray<com.taltevo.rest.forum.AttachmentDTO> mAttachMap = new SparseArray<>();
    /**
     * Uploaded copies holding the server URI and URL, in completion order. addRentalAttachments
     * turns them into ATTACHMENT entries.
     */
    private final List<com.taltevo.rest.forum.AttachmentDTO> mAttachments = new ArrayList<>();

    /**
     * Only the pay button is bound to this listener.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.tv_pay:
                    confirmOrder();
                    break;
            }
        }
    };
    /**
     * Serves the organization contact and address lookups. Results go to onRequestComplete, and
     * errors are dropped without any change to the UI.
     */
    private ParkHandler mParkHandler = new ParkHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

        }

        @Override
        public void call(Request request) {
            executeRequest(request);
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
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }
    };
    /**
     * Serves the rental requests: the site-item lookup, the bill submission and the bill deletion.
     */
    private ResourceReserveHandler mHandler = new ResourceReserveHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // Hides the progress dialog that attachTransaction shows, once a request ends, whether
            // it finished or quit.
            switch (state) {
                case QUIT:
                case DONE:
                    hideProgress();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void call(Request request) {
            executeRequest(request);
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
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            // A failed submission (2 or 3) puts the pay button back to state 1, allows another
            // attempt and drops uploaded and assembled attachments, so the next confirm rebuilds
            // them. A failed deletion (5) still closes the screen, and it calls the base Back
            // handler so that no second deletion is sent.
            switch (request.getId()) {
                case 2:
                case 3:
                    mTvPay.updateState(1);
                    mIsPosting = false;
                    resetAll();
                    break;
                case 5:
                    OrderConfirmActivity.super.onBackPressed();
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the focused form field visible above the keyboard without resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_order_confirm);

        // Order matters here. Arguments must be parsed before initData reads mRentalBillDTO and
        // the ids, and views must be found before the listeners and the data touch them.
        parseArguments();
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets pay be tapped again after the screen comes back to the foreground.
        mIsPosting = false;
    }

    private void parseArguments() {
        Intent intent = getIntent();
        String json = intent.getStringExtra("key_rental_bill_json");
        mRentalBillDTO = GsonHelper.fromJson(json, RentalBillDTO.class);
        // An absent extra falls back to online payment and hourly rental.
        mPayMode = intent.getByteExtra("key_pay_mode", PayMode.ONLINE_PAY.getCode());
        mRentalType = intent.getByteExtra("key_rental_type",RentalType.HOUR.getCode());
        String rentalSiteRuleIdsJson = intent.getStringExtra("key_rental_site_rule_ids");
        // An empty string stands for null ids at launch. It is skipped, leaving the empty list.
        if (!Utils.isNullString(rentalSiteRuleIdsJson)) {
            mRentalSiteRuleIds = new Gson().fromJson(rentalSiteRuleIdsJson, new TypeToken<List<Long>>() {
            }.getType());
        }
        // An absent site id is read as 0.
        mRentalSiteId = intent.getLongExtra("key_rental_site_id", 0);
    }

    private void initView() {
        mLayoutSpecification = (LinearLayout) findViewById(R.id.layout_specification);
        mLayoutRentalCount = (LinearLayout) findViewById(R.id.layout_rental_count);
        mLayoutSitePrice = (LinearLayout) findViewById(R.id.layout_site_price);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvMobile = (TextView) findViewById(R.id.tv_mobile);
        mTvCompanyName = (TextView) findViewById(R.id.tv_company_name);
        mTvApartment = (TextView) findViewById(R.id.tv_apartment);
        // Users who fail RentalUtils.isAuth see no company or apartment rows, and initData also
        // skips the organization lookups for them.
        if(!RentalUtils.isAuth(this)) {
            findViewById(R.id.layout_company_name).setVisibility(View.GONE);
            findViewById(R.id.layout_apartment).setVisibility(View.GONE);
        }
        mTvSiteName = (TextView) findViewById(R.id.tv_site_name);
        mTvSpec = (TextView) findViewById(R.id.tv_specification);
        mUserInfoContainer = (LinearLayout) findViewById(R.id.layout_user_info);
        mTvInfo = (TextView) findViewById(R.id.tv_info);
        mTvUseInfo = (TextView) findViewById(R.id.tv_use_info);
        mTvRentalCount = (TextView) findViewById(R.id.tv_rental_count);
        mTvSitePrice = (TextView) findViewById(R.id.tv_site_price);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        mTvPay = (SubmitTextView) findViewById(R.id.tv_pay);
        mRentalItemsListView = (NoScrollListView) findViewById(R.id.rental_items);

        mSubLayout = (LinearLayout) findViewById(R.id.subLayout);

        mTvHint = (TextView) findViewById(R.id.tv_hint);
    }

    private void initListener() {
        mTvPay.setOnClickListener(mMildClickListener);
    }

    private void inflateSubLayout(List<AttachmentConfigDTO> attachmentConfigDTOs) {
        // Builds the editor from the bill and the attachment configs, then inflates its fields
        // into mSubLayout. It is called from the request 1 response.
        mEditor = ResourceReservationEditorOrderConfirm.getEditor(this, mRentalBillDTO, attachmentConfigDTOs);
        mEditor.inflateSubLayout(this, getLayoutInflater(), mSubLayout);
    }

    private void initData() {
        // The cached nickname is only a first value for the name. The organization contact
        // response can replace it, and whichever value comes last is sent with the bill.
        if (UserCacheSupport.get(this) != null && !Utils.isNullString(UserCacheSupport.get(this).getNickName())) {
            username = UserCacheSupport.get(this).getNickName();
            mTvUserName.setText(username);
        }
        if (!Utils.isNullString(LocalPreferences.getAccount(this))) {
            mTvMobile.setText(LocalPreferences.getAccount(this));
        }
        // 无 means none. It is shown when no entity context name exists.
        if (!Utils.isNullString(EntityHelper.getEntityContextDisplay())) {
            mTvCompanyName.setText(EntityHelper.getEntityContextDisplay());
        } else {
            mTvCompanyName.setText("无");
        }
        // The two lookups complete in onRequestComplete under the organization address and contact
        // request ids. They fill in the apartment, mAddressId and the name.
        if(RentalUtils.isAuth(this)) {
            mParkHandler.listOrganizationContact();
            mParkHandler.listOrganizationAddresses();
        }else {
            mTvApartment.setText("无");
        }

        // Without a bill nothing below runs, so there is no item list, no total and no site-item
        // lookup, and confirmOrder also refuses to submit.
        if (mRentalBillDTO != null) {
            mTvSiteName.setText(Utils.isNullString(mRentalBillDTO.getSiteName()) ? ""
                    : mRentalBillDTO.getSiteName());
            if (!Utils.isNullString(mRentalBillDTO.getSpec())) {
                mLayoutSpecification.setVisibility(View.VISIBLE);
                mTvSpec.setText(mRentalBillDTO.getSpec());
            } else {
                mLayoutSpecification.setVisibility(View.GONE);
            }
            if (!Utils.isNullString(mRentalBillDTO.getUseDetail())) {
                // Drops a trailing newline, so 9:00-10:00 followed by a newline shows as
                // 9:00-10:00. The count row appears only alongside the use detail, and without a
                // detail the whole usage block is hidden.
                mTvUseInfo.setText(mRentalBillDTO.getUseDetail().replaceAll("\\n$", ""));
                if(mRentalBillDTO.getRentalCount() != null)  {
                    mLayoutRentalCount.setVisibility(View.VISIBLE);
                    mTvRentalCount.setText(sDecimalFormat.format(mRentalBillDTO.getRentalCount()));
                }
            } else {
                mUserInfoContainer.setVisibility(View.GONE);
            }
            // A zero price is still shown. Only a null or negative price keeps the row hidden.
            if (mRentalBillDTO.getTotalPrice() != null && mRentalBillDTO.getTotalPrice().compareTo(BigDecimal.ZERO) >= 0) {
                mLayoutSitePrice.setVisibility(View.VISIBLE);
                mTvSitePrice.setText(getString(R.string.price, sDecimalFormat.format(mRentalBillDTO.getTotalPrice())));
            }

            // Without a confirmation prompt, both the hint and the spacer below it are hidden.
            if(!Utils.isNullString(mRentalBillDTO.getConfirmationPrompt())){
                mTvHint.setText(mRentalBillDTO.getConfirmationPrompt());
                mTvHint.setVisibility(View.VISIBLE);
            }else{
                mTvHint.setVisibility(View.GONE);
                findViewById(R.id.space).setVisibility(View.GONE);
            }

            // The idle label reads 立即预订 (book now) for online payment and 立即申请 (apply now) for the
            // two modes that need an application.
            switch (PayMode.fromCode(mPayMode)) {
                case ONLINE_PAY:
                    mTvPay.setIdleText("立即预订");
                    break;
                case OFFLINE_PAY:
                case APPROVE_ONLINE_PAY:
                    mTvPay.setIdleText("立即申请");
                    break;
            }

            // The adapter reports selection changes through onChange on this activity, which
            // adjusts mTotal.
            mSiteItemAdapter = new SiteItemAdapter(this, mSiteItemDTOs);
            mSiteItemAdapter.setListener(this);
            mRentalItemsListView.setAdapter(mSiteItemAdapter);
            mRentalItemsListView.setOnItemClickListener(new OnMildItemClickListener() {
                @Override
                public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SiteItemDTO siteItemDTO = (SiteItemDTO) parent.getItemAtPosition(position);
                    showSiteItemDialog(siteItemDTO);
                }
            });

            // The running total starts at the bill price, or at 0 when that price is null. For
            // example, a bill of 100 starts at 100.0.
            mTotal = mRentalBillDTO.getTotalPrice() == null ? 0.0 :
                    mRentalBillDTO.getTotalPrice().doubleValue();
            refreshPayLayoutUI();

            // Its response (request 1) supplies the attachment configs and the site items.
            mHandler.findRentalSiteItemsAndAttachments(mRentalSiteId, mRentalSiteRuleIds);
        }
    }

    /**
     * Shows one site item in a bottom sheet with its image, stock, price, name and description.
     * The sheet closes from the close icon or a touch outside it.
     */
    private void showSiteItemDialog(final SiteItemDTO siteItemDTO) {
        final Dialog dlg = new Dialog(this, R.style.DataSheet_Transparent);
        final FrameLayout layout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.dialog_site_item, null);
        final LinearLayout container = (LinearLayout) layout.findViewById(R.id.container);
        layout.setMinimumWidth(10000);

        RoundedNetworkImageView imageView = (RoundedNetworkImageView) layout.findViewById(R.id.img);
        RequestManager.applyPortrait(imageView, siteItemDTO.getImgUrl());

        TextView soldCount = (TextView) layout.findViewById(R.id.sold_count);
        // 库存 labels the stock, and a null count shows as 0.
        soldCount.setText("库存" + (siteItemDTO.getCounts() == null ? 0 : siteItemDTO.getCounts().intValue()));

        TextView price = (TextView) layout.findViewById(R.id.price);
        // A null or zero price shows the free label instead of an amount.
        if (siteItemDTO.getItemPrice() == null || siteItemDTO.getItemPrice().doubleValue() == 0) {
            price.setText(R.string.resource_reservation_free);
        } else {
            price.setText(getString(R.string.price, sDecimalFormat.format(siteItemDTO.getItemPrice())));
        }

        ImageView delete = (ImageView) layout.findViewById(R.id.ic_delete);

        TextView name = (TextView) layout.findViewById(R.id.name);
        if (!Utils.isNullString(siteItemDTO.getItemName())) {
            name.setText(siteItemDTO.getItemName().trim());
        }

        final TextView desc = (TextView) layout.findViewById(R.id.desc);
        if (!Utils.isNullString(siteItemDTO.getDescription())) {
            desc.setText(siteItemDTO.getDescription().trim());
        } else {
            // 暂无 (none yet) is shown when the item has no description.
            desc.setText("暂无");
        }
        final int screenHeight = WidgetUtils.displayHeight(this);
        // These sizes are used after layout. The description may fill the screen down to 16dp
        // above the bottom edge. A longer one caps the container at half the screen, and the sheet
        // then gets half the screen plus 25dp.
        final int halfScreenHeight = screenHeight / 2;
        final int overHeight = WidgetUtils.dp2px(this, 25);
        final int paddingBottom = WidgetUtils.dp2px(this, 16);
        final int height = (halfScreenHeight + overHeight);

        // Runs after layout, so the description's position and height are real. Example: on a
        // 2000px screen at 3x density with the description at y=1200, the room is
        // 2000-1200-48=752px. An 800px description exceeds it, so the container becomes 1000px,
        // the sheet at least 1075px, and the text gets unlimited lines.
        desc.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                desc.getLocationOnScreen(location);

                int descHeight = screenHeight - location[1] - paddingBottom;
                if (desc.getHeight() >= descHeight) {
                    container.getLayoutParams().height = halfScreenHeight;
                    layout.setMinimumHeight(height);
                    desc.setMaxLines(Integer.MAX_VALUE);
                }
            }
        });

        delete.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                dlg.dismiss();
            }
        });
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Anchors the sheet to the bottom edge of the screen.
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * Call this after refilling mSiteItemDTOs. The list is hidden when the response carried no
     * items.
     */
    private void addSiteItemViews() {
        mSiteItemAdapter.notifyDataSetChanged();

        if (CollectionUtils.isEmpty(mSiteItemDTOs)) {
            mRentalItemsListView.setVisibility(View.GONE);
        } else {
            mRentalItemsListView.setVisibility(View.VISIBLE);
            mRentalItemsListView.clearFocus();
        }
    }

    /**
     * Redraws the total from mTotal through the reserve_price string, with only the first
     * character of the result drawn at 14dp. For example, a total of 120.5 is inserted into that
     * string as 120.5.
     */
    private void refreshPayLayoutUI() {

        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.reserve_price,
                sDecimalFormat.format(mTotal)));
        builder.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mTvTotalPrice.setText(builder);

    }

    @Override
    protected void onPause() {
        // Clears the posting flag and tells the editor to interrupt its work. mEditor may still be
        // null if the lookup has not returned yet.
        mIsPosting = false;
        if (null != mEditor)
            mEditor.interrupt();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The editor is destroyed only if the request 1 response ever created it.
        if (null != mEditor)
            mEditor.destroy();
        super.onDestroy();
    }

    /**
     * Synchronization together with mIsPosting blocks overlapping attempts. An invalid form stops
     * here with the flag still clear, so the user can correct the form and try again.
     */
    private synchronized void confirmOrder() {
        if (mIsPosting || mRentalBillDTO == null)
            return;

        if (mEditor != null && !mEditor.checkValid())
            return;

        // When files must be uploaded first, this returns true, and the last finished upload in
        // onUploadComplete sends the bill instead.
        if (attachTransaction())
            return;

        mIsPosting = true;
        // State 2 is the same pay-button state set while uploading. An error on request 2 or 3
        // sets it back to 1.
        mTvPay.updateState(2);

        // Attachments must be assembled before the call, because the request takes
        // mRentalAttachments as it stands at this moment.
        addRentalAttachments();
        mHandler.addRentalItemBill(mRentalBillDTO.getRentalBillId(),
                mSiteItemAdapter != null ? mSiteItemAdapter.getUserSelectedSiteItems() : null,
                mRentalAttachments,mRentalType,username,mAddressId);
    }

    /**
     * Starts one upload per editor attachment and returns true if any were started. With none, it
     * returns false and confirmOrder submits directly. Example: two picked photos give
     * mAttachmentCount 2 and two map entries under random keys, and the second completion submits
     * the bill.
     */
    private boolean attachTransaction() {
        boolean proceeding = false;

        List<com.taltevo.rest.forum.AttachmentDTO> attachmentDTOs = (mEditor == null ? null : mEditor.getAttachments());
        if (CollectionUtils.isNotEmpty(attachmentDTOs)) {
            proceeding = true;

            showProgress(getString(R.string.uploading));
            mTvPay.updateState(2);

            mAttachments.clear();
            mAttachmentCount = attachmentDTOs.size();
            mAttachMap.clear();
            for (com.taltevo.rest.forum.AttachmentDTO attach : attachmentDTOs) {
                // A random hash serves both as the map key and as the request id, so the
                // completion callback can find the picked item.
                int key = UUID.randomUUID().hashCode();
                mAttachMap.put(key, attach);
                UploadRequest request = new UploadRequest(this, attach.getContentUri(),
                        this);
                request.setNeedCompress(true);
                request.setId(key);
                request.call();
            }
        }
        return proceeding;
    }

    /**
     * Builds the bill attachments in config order, with one switch case per attachment type. Types
     * not handled here and unknown codes add nothing, and every case needs the editor. Example:
     * configs TEXT_REMARK then LICENSE_NUMBER, with remark x and plates A and B, give three
     * entries: x, A and B.
     */
    private void addRentalAttachments() {
        mRentalAttachments.clear();
        if (CollectionUtils.isNotEmpty(mConfigDTOs)) {
            for (AttachmentConfigDTO configDTO : mConfigDTOs) {
                AttachmentType attachmentType = AttachmentType.fromCode(configDTO
                        .getAttachmentType());
                if (attachmentType != null) {
                    switch (attachmentType) {
                        case TEXT_REMARK:
                            if (mEditor != null && !Utils.isNullString(mEditor.getRemark())) {
                                AttachmentDTO remarkDTO = new AttachmentDTO();
                                remarkDTO.setAttachmentType(AttachmentType.TEXT_REMARK.getCode());
                                remarkDTO.setContent(mEditor.getRemark());
                                mRentalAttachments.add(remarkDTO);
                            }
                            break;
                        case LICENSE_NUMBER:
                            if (mEditor != null && CollectionUtils.isNotEmpty(mEditor.getLicenseNumber())) {
                                ArrayList<String> licenseNumbers = mEditor.getLicenseNumber();
                                // Each license number becomes its own entry.
                                for (String licenseNumber : licenseNumbers) {
                                    AttachmentDTO licenseDTO = new AttachmentDTO();
                                    licenseDTO.setAttachmentType(AttachmentType.LICENSE_NUMBER.getCode());
                                    licenseDTO.setContent(licenseNumber);
                                    mRentalAttachments.add(licenseDTO);
                                }
                            }
                            break;
                        case SHOW_CONTENT:
                            if (mEditor != null && !Utils.isNullString(mEditor.getShowContent())) {
                                AttachmentDTO contentDTO = new AttachmentDTO();
                                contentDTO.setAttachmentType(AttachmentType.SHOW_CONTENT.getCode());
                                contentDTO.setContent(mEditor.getShowContent());
                                mRentalAttachments.add(contentDTO);
                            }
                            break;
                        case ATTACHMENT:
                            // Uses the uploaded copies, so the server URI is sent rather than the
                            // local one. Nothing is added if no upload has finished.
                            if (mEditor != null && CollectionUtils.isNotEmpty(mAttachments)) {
                                for (com.taltevo.rest.forum.AttachmentDTO dto : mAttachments) {
                                    AttachmentDTO attachmentDTO = new AttachmentDTO();
                                    attachmentDTO.setAttachmentType(AttachmentType.ATTACHMENT.getCode());
                                    attachmentDTO.setContent(dto.getContentUri());
                                    mRentalAttachments.add(attachmentDTO);
                                }
                            }
                            break;
                        case GOOD_ITEM:
                            // All goods go into a single entry.
                            if (mEditor != null && CollectionUtils.isNotEmpty(mEditor.getGoods())) {
                                AttachmentDTO attachmentDTO = new AttachmentDTO();
                                attachmentDTO.setAttachmentType(AttachmentType.GOOD_ITEM.getCode());
                                attachmentDTO.setGoodItems(mEditor.getGoods());
                                mRentalAttachments.add(attachmentDTO);
                            }
                            break;
                        case RECOMMEND_USER:
                            // The one recommended user, picked through request code 10, is sent as
                            // a one-element list.
                            if (mEditor != null && mRecommendUserId != null) {
                                AttachmentDTO attachmentDTO = new AttachmentDTO();
                                attachmentDTO.setAttachmentType(AttachmentType.RECOMMEND_USER.getCode());
                                List<Long> recommendUsers = new ArrayList<>();
                                recommendUsers.add(mRecommendUserId);
                                attachmentDTO.setRecommendUsers(recommendUsers);
                                mRentalAttachments.add(attachmentDTO);
                            }
                            break;
                    }
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home button goes through the same Back path, which deletes the pending bill
        // first.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemMildSelected(item);
        }
    }

    /**
     * Back does not close the screen directly. It hides the keyboard, then asks to delete the
     * pending bill. The screen closes when request 5 completes or fails, or at once without a bill.
     */
    @Override
    public void onBackPressed() {
        // Hides the keyboard of whichever view has focus before leaving.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        if (mRentalBillDTO == null) {
            super.onBackPressed();
            return;
        }
        mHandler.deleteRentalBill(mRentalBillDTO.getRentalBillId());
    }

    @SuppressWarnings("StatementWithEmptyBody")
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // Dispatches every response by request id. Each case casts the response to the type its
        // request returns.
        switch (request.getId()) {
            case 1:
                FindRentalSiteItemsAndAttachmentsResponse res = ((FindRentalSiteItemsAndAttachmentsRestResponse) response).getResponse();
                // Creates the form editor and replaces the site items with the sorted list from
                // this response. A null body leaves both untouched, so no editor exists.
                if (res != null) {
                    mConfigDTOs = res.getAttachments();
                    inflateSubLayout(mConfigDTOs);

                    mSiteItemDTOs.clear();
                    mSiteItemDTOs.addAll(sortByOrder(res.getSiteItems()));
                    addSiteItemViews();
                }
                break;
            case 2:
                // Request 2 carries the first bill response shape, and the branch depends on the
                // pay mode the screen was launched with.
                switch (PayMode.fromCode(mPayMode)) {
                    case OFFLINE_PAY:
                    case APPROVE_ONLINE_PAY:
                        // 提交成功！ reports a successful submission. The screen moves on to the flow
                        // case only when the response gives a URL, and it sends the local
                        // broadcast with this action before routing, as every other success path
                        // here also does.
                        ToastManager.show(this, "提交成功！");
                        AddRentalItemBillRestResponse addRentalItemBillRestResponse = (AddRentalItemBillRestResponse) response;
                        String flowCaseUrl = addRentalItemBillRestResponse.getResponse().getFlowCaseUrl();
                        if (!Utils.isNullString(flowCaseUrl)) {
                            mTvPay.updateState(1);
                            Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.upload.finish");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                            Router.open(new Route.Builder(this).path(flowCaseUrl).build());
                            finish();
                        }
                        break;
                    case ONLINE_PAY:
                        // A zero total means there is nothing to pay, so the booking-success
                        // dialog takes the place of payment. Both buttons open the order detail,
                        // send the broadcast and close the screen, while cancelling only closes
                        // it.
                        if (mTotal == 0) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint)
                                    .setMessage(R.string.booking_success)
                                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            OrderDetailActivity.actionActivity(OrderConfirmActivity.this, mRentalBillDTO.getRentalBillId());
                                            finish();
                                            Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.upload.finish");
                                            LocalBroadcastManager.getInstance(OrderConfirmActivity.this).sendBroadcast(intent);
                                            finish();
                                        }
                                    })
                                    .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            OrderDetailActivity.actionActivity(OrderConfirmActivity.this, mRentalBillDTO.getRentalBillId());
                                            finish();
                                            Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.upload.finish");
                                            LocalBroadcastManager.getInstance(OrderConfirmActivity.this).sendBroadcast(intent);
                                            finish();
                                        }
                                    }).create();
                            // A touch outside cannot dismiss the dialog, so the user must pick a
                            // button or cancel with Back, which only closes the screen.
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                            alertDialog.show();
                        } else {
                            // A positive total builds the payment order from the response fields
                            // and starts payment. The order number is kept so the later payment
                            // event can be matched.
                            AddRentalItemBillRestResponse addRentalItemBillRestResponse1 = (AddRentalItemBillRestResponse) response;
                            AddRentalBillItemCommandResponse resp = addRentalItemBillRestResponse1.getResponse();
                            if (resp != null) {
                                mOrderNo = resp.getOrderNo();
                                ZlPayOrderInfoDTO orderInfoDTO = new ZlPayOrderInfoDTO();
                                orderInfoDTO.orderType = resp.getOrderType();
                                orderInfoDTO.subject = resp.getName();
                                orderInfoDTO.body = resp.getDescription();
                                orderInfoDTO.totalFee = resp.getAmount().toString();
                                orderInfoDTO.orderNo = resp.getOrderNo();
                                orderInfoDTO.signature = resp.getSignature();
                                orderInfoDTO.appKey = resp.getAppKey();
                                orderInfoDTO.timestamp = resp.getTimestamp();
                                orderInfoDTO.randomNum = resp.getRandomNum();
                                ZlPayManager.getInstance().pay(this, orderInfoDTO);
                            }
                        }
                        // The button returns to state 1 whether or not payment started.
                        mTvPay.updateState(1);
                        break;
                    default:
                        break;
                }
                break;
                // Request 3 carries the V2 response. It mirrors request 2, but it pays with the
                // pre-order from the response and matches events on its commit token.
                case 3:
                switch (PayMode.fromCode(mPayMode)){
                    case ONLINE_PAY:
                        if (mTotal == 0) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint)
                                    .setMessage(R.string.booking_success)
                                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            OrderDetailActivity.actionActivity(OrderConfirmActivity.this, mRentalBillDTO.getRentalBillId());
                                            Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.upload.finish");
                                            LocalBroadcastManager.getInstance(OrderConfirmActivity.this).sendBroadcast(intent);

                                            finish();
                                        }
                                    })
                                    .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            OrderDetailActivity.actionActivity(OrderConfirmActivity.this, mRentalBillDTO.getRentalBillId());
                                            Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.upload.finish");
                                            LocalBroadcastManager.getInstance(OrderConfirmActivity.this).sendBroadcast(intent);
                                            finish();
                                        }
                                    }).create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    finish();

                                }
                            });
                            alertDialog.show();
                        } else {
                            AddRentalItemBillV2RestResponse addRentalItemBillRestResponse1 = (AddRentalItemBillV2RestResponse) response;
                            AddRentalBillItemV2Response rentalBillItemV2Response = addRentalItemBillRestResponse1.getResponse();
                            if(rentalBillItemV2Response != null){
                                PreOrderDTO preOrderDTO = rentalBillItemV2Response.getPreOrderDTO();
                                if(preOrderDTO != null){
                                    // The commit token is what onPaymentNotifyEvent compares
                                    // against each event's order number.
                                    mOrderNo = preOrderDTO.getOrderCommitToken();
                                    ZlPayManager.getInstance().pay(OrderConfirmActivity.this,preOrderDTO);
                                }
                            }
                        }
                        mTvPay.updateState(1);
                        break;
                    case OFFLINE_PAY:
                    case APPROVE_ONLINE_PAY:
                        ToastManager.show(this, "提交成功！");
                        AddRentalItemBillV2RestResponse addRentalItemBillRestResponse = (AddRentalItemBillV2RestResponse) response;
                        String flowCaseUrl = addRentalItemBillRestResponse.getResponse().getFlowCaseUrl();
                        if (!Utils.isNullString(flowCaseUrl)) {
                            mTvPay.updateState(1);
                            Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.upload.finish");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                            Router.open(new Route.Builder(this).path(flowCaseUrl).build());
                            finish();
                        }
                        break;
                    default:
                        break;
                }

                break;
            case 5:
                // The deletion has finished, so the base handler closes the screen without sending
                // another deletion.
                OrderConfirmActivity.super.onBackPressed();
                break;
            case Constant.LIST_ORGANIZATION_ADDRESSES_REQUEST_ID:
                // Only the first address counts. Its id goes with the bill, and its building and
                // apartment names are joined without a separator, so Tower A and 1201 show as
                // Tower A1201.
                List<OrgAddressDTO> orgAddressDTOs = ((ListOrganizationAddressesRestResponse) response).getResponse();

                if(CollectionUtils.isNotEmpty(orgAddressDTOs)){
                    mAddressId = orgAddressDTOs.get(0).getAddressId();
                    mTvApartment.setText(orgAddressDTOs.get(0).getBuildingName()+orgAddressDTOs.get(0).getApartmentName());
                }else{
                    mTvApartment.setText("无");
                }

                break;
            case Constant.LIST_ORGANIZATION_PERSONNELS_REQUEST_ID:
                // When the first contact's name is not empty, it replaces the cached nickname as
                // username.
                ListOrganizationContactCommandResponse listOrganizationContactCommandResponse = ((ListOrganizationContactsRestResponse) response).getResponse();
                if (listOrganizationContactCommandResponse != null && CollectionUtils.isNotEmpty(listOrganizationContactCommandResponse.getMembers())) {
                    List<OrganizationContactDTO> members = listOrganizationContactCommandResponse.getMembers();
                    if(!Utils.isNullString(members.get(0).getContactName())){
                        username = members.get(0).getContactName();
                        mTvUserName.setText(username);
                    }
                }


                break;
        }
    }

    /**
     * Delivered on the main thread, so dialogs and navigation can run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentNotifyEvent(PaymentNotifyEvent event) {
        if (!Utils.isNullString(mOrderNo) && mOrderNo.equals(event.getOrderNo())) {
            // Status 0 goes straight to the order detail and closes. Status -2 shows 您已取消支付
            // (payment cancelled) and opens the detail after 我知道了 (got it). Status -1 shows
            // 支付失败，请重试 (payment failed, retry) and stays on this screen so pay can be tried again.
            // Any other status does nothing.
            if (event.getStatus() == 0) {
                //支付结果 >> 订单详情页(成功)
                OrderDetailActivity.actionActivity(this, mRentalBillDTO.getRentalBillId());
                Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.upload.finish");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                finish();
            } else if (event.getStatus() == -2) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("您已取消支付").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OrderDetailActivity.actionActivity(OrderConfirmActivity.this, mRentalBillDTO.getRentalBillId());
                        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.upload.finish");
                        LocalBroadcastManager.getInstance(OrderConfirmActivity.this).sendBroadcast(intent);

                        finish();
                    }
                }).create();
                alertDialog.show();
            } else if (event.getStatus() == -1) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("支付失败，请重试").setPositiveButton("我知道了", null).create();
                alertDialog.show();
            }
        }
    }

    /**
     * Drops the uploaded copies and assembled attachments after a failed submission, so the next
     * confirm starts over.
     */
    private void resetAll() {
        mAttachMap.clear();
        mAttachments.clear();
        mRentalAttachments.clear();
    }

    /**
     * Reorders the items by wrapping them as SiteItemComparable and converting them back. The
     * ordering comes from that conversion.
     */
    private List<SiteItemDTO> sortByOrder(List<SiteItemDTO> siteItemDTOs) {
        ArrayList<SiteItemComparable> siteItems = SiteItemComparable.toSiteItemsComparable(siteItemDTOs);
        return SiteItemComparable.toSiteItemDTOs(siteItems);
    }


    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // A null response only hides progress and leaves the count unchanged. Otherwise only
        // uploads still present in mAttachMap count, so completions that arrive after
        // onUploadFailed cleared the map are ignored.
        if (response == null) {
            hideProgress();
        } else {
            if (mAttachMap != null && mAttachMap.size() != 0 && mAttachMap.indexOfKey(request.getId()) >= 0) {
                // The decrement is synchronized on the activity, the same lock that confirmOrder
                // holds.
                synchronized (this) {
                    mAttachmentCount--;
                }

                // Keeps the picked item's content type and takes the URI and URL from the server
                // response.
                com.taltevo.rest.forum.AttachmentDTO desc = new com.taltevo.rest.forum.AttachmentDTO();
                //noinspection ConstantConditions
                desc.setContentType(mAttachMap.get(request.getId()).getContentType());
                desc.setContentUri(response.getResponse().getUri());
                desc.setContentUrl(response.getResponse().getUrl());
                mAttachments.add(desc);
                // The last outstanding upload assembles the attachments and sends the bill with
                // the same arguments as confirmOrder.
                if (0 == mAttachmentCount) {
                    addRentalAttachments();

                    mHandler.addRentalItemBill(mRentalBillDTO.getRentalBillId(),
                            mSiteItemAdapter != null ? mSiteItemAdapter.getUserSelectedSiteItems() : null,
                            mRentalAttachments,mRentalType,username,mAddressId);
                }
            }
        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String errDesc) {
        // Resets upload tracking, so any other uploads still in flight are ignored. The toast
        // shows the upload_failed string, and the user must tap pay again.
        hideProgress();
        mAttachMap.clear();
        mAttachments.clear();
        mAttachmentCount = 0;
        ToastManager.showToastShort(this, getString(R.string.upload_failed));
    }

    /**
     * Listener of the one pending onRequest call. It receives the next result whose request code
     * is not 10 and is then cleared.
     */
    private OnRequestListener mOnRequestListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 returns the recommended user. Its id is stored for the RECOMMEND_USER
        // attachment, and its name is shown in the editor, which must already exist at that point.
        if(requestCode == 10){
            if (resultCode == RESULT_OK) {
                mRecommendUserId = (Long) data.getSerializableExtra("id");
                String userName = data.getStringExtra("user_name");
                if (!Utils.isNullString(userName)) {
                    mEditor.setRecommendUser(userName);
                }
            }
        }else if (mOnRequestListener != null) {
            mOnRequestListener.onActivityResult(requestCode, resultCode, data);
            mOnRequestListener = null;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequest(OnRequestListener listener, Intent intent, int requestCode) {
        // The listener is stored before anything starts, so onActivityResult can route the result
        // back to it.
        this.mOnRequestListener = listener;
        // The picker intent starts if storage permission is granted, and a camera capture only
        // with the camera permission too. Otherwise permissions are requested with request code 1,
        // and this intent is not started.
        if (PermissionUtils.hasPermissionForStorage(this)
                && (!MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) || PermissionUtils.hasPermissionForCamera(this))) {
            startActivityForResult(intent, requestCode);
        } else {

            // API 15 asks for write storage and camera, and later levels also ask for read
            // storage. Below API 15 neither branch runs, so nothing is requested.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                PermissionUtils.requestPermissions(this, perms, null, null, 1);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                PermissionUtils.requestPermissions(this, perms, null, null, 1);
            }

        }
    }

    @Override
    public void onChange(double price, Integer position, int count) {
        // price is added to mTotal as it comes, so a removal must arrive as a negative amount to
        // lower the total, and position and count are not used. Example: 100 plus 20 gives 120,
        // and a later -20 brings it back to 100.
        mTotal = DoubleUtils.add(mTotal, price);
        refreshPayLayoutUI();
    }
}
