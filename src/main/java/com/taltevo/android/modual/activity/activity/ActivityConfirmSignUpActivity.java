/*
 * Confirms a user's sign-up to an activity and, for paid activities, starts payment. The launching
 * JSON is parsed into activityDTO, shown, and then refreshed from the forum topic's embedded JSON.
 * Any of the three buttons validates the form and sends one ActivitySignupCommand. Replies are
 * routed by request id in onRestComplete and onRestError: free or confirm-required activities end
 * with a dialog or snackbar, while paid ones create an order and hand it to ZlPayManager. The
 * payment outcome returns as a PaymentNotifyEvent, matched through mOrderNo; activityDTO,
 * mPostDTO, mOrderNo and mCompanyEntity are shared by all these steps.
 */
package com.taltevo.android.modual.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.activity.ActivityCompanyUtils;
import com.taltevo.android.modual.activity.ActivityRequestManager;
import com.taltevo.android.modual.activity.ActivityUtils;
import com.taltevo.android.modual.activity.IActivityRequestManager;
import com.taltevo.android.modual.activity.entity.ActivityCompanyEntity;
import com.taltevo.android.modual.activity.event.UpdateActivityDTOEvent;
import com.taltevo.android.modual.activity.services.CancelSignUpService;
import com.taltevo.android.pay.PaymentNotifyEvent;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.pay.ZlPayOrderInfoDTO;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ActivityListResponse;
import com.taltevo.rest.activity.ActivityRosterPayFlag;
import com.taltevo.rest.activity.ActivitySignupCommand;
import com.taltevo.rest.activity.CreateSignupOrderRestResponse;
import com.taltevo.rest.activity.CreateSignupOrderV2RestResponse;
import com.taltevo.rest.activity.SignupRestResponse;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.forum.GetTopicRestResponse;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.order.CommonOrderDTO;
import com.taltevo.rest.order.PreOrderDTO;
import com.taltevo.rest.user.UserInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityConfirmSignUpActivity extends BaseFragmentActivity implements RestCallback{

    /**
     * Intent extra holding the activity JSON; actionActivity writes it and loadData reads it back.
     */
    private static final String KEY_DATA = "DATA";

    /**
     * Request codes for the company picker screens; onActivityResult dispatches on them.
     */
    private static final int REQUEST_CODE_SELECT = 1000;
    private static final int REQUEST_CODE_ADD_COMPANY = 1001;

    private RelativeLayout mRoot;

    private Toolbar mToolbar;
    private NetworkImageView mActivityLogoIv;
    private TextView mActivityTitleTv;
    private TextView mActivityTimeTv;
    private TextView mActivityPlaceTv;
    private TextView mCountTv;
    private TextView mPhoneTv;
    private EditText mNameEditText;
    private TextView mCompanyTv;

    private EditText mPositionEditText;
    private EditText mMailEditText;

    private View mButtonContainer;
    private SubmitTextView mSignUpTv;

    private View mPayContainer;
    private SubmitTextView mPayTv;
    private SubmitTextView mNextTv;
    private TextView mTotalPriceTv;

    /**
     * Drops trailing zeros and keeps at most two decimals, so 12.0 shows as "12" and 12.346 as
     * "12.35".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#.##");

    /**
     * Five patterns used by showViewInfo, chosen by the all-day flag and by whether start and end
     * share a day or a year.
     */
    private SimpleDateFormat YYYY_MM_DD_HH_MM_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private SimpleDateFormat YYYY_MM_DD_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private SimpleDateFormat MM_DD_HH_MM_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    private SimpleDateFormat MM_DD_FORMAT = new SimpleDateFormat("MM-dd", Locale.CHINA);
    private SimpleDateFormat HH_MM_FORMAT = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * Created in loadData; enroll and updateFromRemote do nothing while it is null.
     */
    private ActivityRequestManager mActivityRequestManager;
    /**
     * Set from the topic reply and passed along with each enroll call.
     */
    private PostDTO mPostDTO;
    /**
     * Null until loadData parses the intent data; later replaced by the topic reply and again by
     * the sign-up reply.
     */
    private ActivityDTO activityDTO;
    /**
     * Set when an order reply arrives; onPaymentNotifyEvent ignores any event whose order number
     * differs.
     */
    private String mOrderNo;

    /**
     * Company chosen for the sign-up; read by enroll and sent as JSON to the select screen so it
     * can show the current choice.
     */
    private ActivityCompanyEntity mCompanyEntity;

    /**
     * Refuses to open the page, with a toast, when Utils.isNullString reports the data as empty.
     */
    public static void actionActivity(Activity activity, String data) {
        if (Utils.isNullString(data)) {
            ToastManager.toast(activity, "无效的跳转");
            return;
        }
        Intent intent = new Intent(activity, ActivityConfirmSignUpActivity.class);
        intent.putExtra(KEY_DATA, data);
        activity.startActivity(intent);
    }

    /**
     * Handles the payment outcome on the main thread; status 0, -1 and -2 each take their own
     * branch and any other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentNotifyEvent(PaymentNotifyEvent event) {
        // Skips events that arrive before any order exists or that belong to another order.
        if (TextUtils.isEmpty(mOrderNo) || !mOrderNo.equals(event.getOrderNo())) {
            return;
        }

        // On status 0 the pay button loses its listener so payment can't start again, the local
        // copy is marked paid and broadcast, and a dialog that can't be dismissed finishes the
        // page from its button.
        if (event.getStatus() == 0) {
            mPayTv.setOnClickListener(null);
            if (activityDTO != null) {
                activityDTO.setUserPayFlag(ActivityRosterPayFlag.PAY.getCode());
                EventBus.getDefault().post(new UpdateActivityDTOEvent(activityDTO));
            }

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("你已支付成功")
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else if (event.getStatus() == -2) {
            // Status -2 only starts CancelSignUpService for this activity and shows nothing.
            if (activityDTO != null && activityDTO.getActivityId() != null) {
                CancelSignUpService.startService(this, activityDTO.getActivityId());
            }
        } else if (event.getStatus() == -1) {
            // Status -1 also cancels the sign-up, then shows a dismissible failure dialog and
            // leaves the page open.
            if (activityDTO != null && activityDTO.getActivityId() != null) {
                CancelSignUpService.startService(this, activityDTO.getActivityId());
            }
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("支付失败，请重新再试")
                    .setPositiveButton("我知道了", null).create();
            dialog.show();
        }
    }

    /**
     * The order matters: views must be bound before listeners and user info are set, and
     * updateBtnStatus runs last because it reads the activityDTO that loadData parsed. If parsing
     * produced nothing, it changes no view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_sign_up_activity);
        initToolbar();
        initView();
        initListener();
        initUserInfo();
        loadData();
        updateBtnStatus();
    }

    /**
     * The select screen returns the chosen company as JSON, and an entity with id 0 or JSON that
     * can't be parsed clears the label. The add screen returns only an id, which is looked up in
     * ActivityCompanyUtils' company list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT:
                if (resultCode == RESULT_OK) {
                    String detailJson = data.getStringExtra("result_data");
                    mCompanyEntity = GsonHelper.fromJson(detailJson, ActivityCompanyEntity.class);
                    if (mCompanyEntity != null && mCompanyEntity.getId() != 0) {
                        mCompanyTv.setText(mCompanyEntity.getName());
                    } else {
                        mCompanyTv.setText("");
                    }
                }
                break;
            case REQUEST_CODE_ADD_COMPANY:
                if (resultCode == RESULT_OK) {
                    // The id defaults to 0 when the extra is absent; if no list item matches,
                    // mCompanyEntity keeps its earlier value.
                    long id = data.getLongExtra("result_data", 0);
                    for (ActivityCompanyEntity item : ActivityCompanyUtils.getActivityCompanyList(this)) {
                        if (item.getId() == id) {
                            mCompanyEntity = item;
                            break;
                        }
                    }
                    mCompanyTv.setText(mCompanyEntity.getName());
                }
                break;
            default:
                break;
        }
        // Called after the local handling so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The action bar title is turned off, and the title text is set on the toolbar itself.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.sdk_color_002)));
        mToolbar.setTitle("确认报名");
    }

    private void initView() {
        mRoot = (RelativeLayout) findViewById(R.id.root);
        mActivityLogoIv = (NetworkImageView) findViewById(R.id.activity_logo_iv);
        mActivityTitleTv = (TextView) findViewById(R.id.activity_title_tv);
        mActivityTimeTv = (TextView) findViewById(R.id.activity_time_tv);
        mActivityPlaceTv = (TextView) findViewById(R.id.activity_place_tv);
        mCountTv = (TextView) findViewById(R.id.count_tv);
        mPhoneTv = (TextView) findViewById(R.id.phone_tv);
        mNameEditText = (EditText) findViewById(R.id.name_edit_text);
        mCompanyTv = (TextView) findViewById(R.id.company_tv);
        mPositionEditText = (EditText) findViewById(R.id.position_edit_text);
        mMailEditText = (EditText) findViewById(R.id.mail_edit_text);
        mButtonContainer = findViewById(R.id.button_container);
        mSignUpTv = (SubmitTextView) findViewById(R.id.sign_up_tv);
        mPayContainer = findViewById(R.id.pay_container);
        mPayTv = (SubmitTextView) findViewById(R.id.pay_tv);
        mNextTv = (SubmitTextView) findViewById(R.id.next_tv);
        mTotalPriceTv = (TextView) findViewById(R.id.total_price_tv);
    }

    /**
     * The three submit buttons share mMildClickListener, which branches on the view id.
     */
    private void initListener() {
        mSignUpTv.setOnClickListener(mMildClickListener);
        mPayTv.setOnClickListener(mMildClickListener);
        mNextTv.setOnClickListener(mMildClickListener);

        mCompanyTv.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // With no stored companies the add screen opens, otherwise the select screen.
                if (CollectionUtils.isEmpty(ActivityCompanyUtils.getActivityCompanyList(ActivityConfirmSignUpActivity.this))) {
                    ActivityAddCompanyActivity.actionActivityForResult(ActivityConfirmSignUpActivity.this, REQUEST_CODE_ADD_COMPANY);
                } else {
                    ActivitySelectCompanyActivity.actionActivityForResult(ActivityConfirmSignUpActivity.this, GsonHelper.toJson(mCompanyEntity), REQUEST_CODE_SELECT);
                }
            }
        });
    }

    /**
     * Pre-fills the phone from the stored account and the name and occupation from the cached
     * UserInfo; an empty nickname clears the name field.
     */
    private void initUserInfo() {
        mPhoneTv.setText(LocalPreferences.getAccount(this));
        UserInfo mUserInfo = UserCacheSupport.get(this);
        if (mUserInfo != null) {
            if (!Utils.isNullString(mUserInfo.getNickName())) {
                mNameEditText.setText(mUserInfo.getNickName());
            } else {
                mNameEditText.setText("");
            }
            String position = mUserInfo.getOccupation();
            if (!TextUtils.isEmpty(position)) {
                mPositionEditText.setText(position);
            }
        }
        // Only the company scene shows the company and position rows; elsewhere both are hidden,
        // and enroll and isValid skip those fields.
        if (SceneHelper.isCompany()) {
            mCompanyEntity = ActivityCompanyUtils.getDefaultCompany();
            // Falls back to a new empty entity so the label and the picker always have an object
            // to read in the company scene.
            if (mCompanyEntity == null) {
                mCompanyEntity = new ActivityCompanyEntity();
            }
            mCompanyTv.setText(mCompanyEntity.getName());
            if (mUserInfo != null) {
                String position = mUserInfo.getOccupation();
                if (!TextUtils.isEmpty(position)) {
                    mPositionEditText.setText(position);
                }
            }
        } else {
            findViewById(R.id.company_container).setVisibility(View.GONE);
            findViewById(R.id.position_container).setVisibility(View.GONE);
        }
    }

    /**
     * Accepts only data containing the text "activityId". It parses the data as an ActivityDTO
     * first. When that yields no id, it parses the data again as an ActivityListResponse wrapper
     * and takes that wrapper's activity.
     */
    private void loadData() {
        if (mActivityRequestManager == null) {
            mActivityRequestManager = new ActivityRequestManager(this);
        }

        String data = getIntent().getStringExtra(KEY_DATA);

        if (!TextUtils.isEmpty(data) && data.contains("activityId")) {
            activityDTO = GsonHelper.fromJson(data, ActivityDTO.class);
            if (activityDTO == null || activityDTO.getActivityId() == null) {
                ActivityListResponse response = GsonHelper.fromJson(data, ActivityListResponse.class);
                if (response != null) {
                    activityDTO = response.getActivity();
                }
            }

            // Shows the local copy at once, then asks for the topic; its reply re-renders the
            // views in onRestComplete.
            if (activityDTO != null) {
                showViewInfo();
                updateFromRemote();
            }
        }
    }

    /**
     * The title becomes "tag | subject", and the colour span runs from the tag's length to the
     * end. For tag "Talk" and subject "AI" the text is "Talk | AI", and characters 4 to 9 (" |
     * AI") take the colour. Without a tag, the whole subject is coloured.
     */
    private void showViewInfo() {
        if (activityDTO != null) {
            RequestManager.applyPortrait(mActivityLogoIv, activityDTO.getPosterUrl());
            String title = activityDTO.getTag();
            boolean isEmpty = TextUtils.isEmpty(title);
            if (isEmpty) {
                title = activityDTO.getSubject();
            } else {
                title = title + " | " + activityDTO.getSubject();
            }
            SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ActivityConfirmSignUpActivity.this, R.color.sdk_color_104)),
                    isEmpty ? 0 : activityDTO.getTag().length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mActivityTitleTv.setText(spannableString);

            // All-day activities show dates only: one date for the same day, "yyyy-MM-dd ～ MM-dd"
            // within a year, and full dates otherwise. Timed ones add hours in the same three
            // steps, down to "yyyy-MM-dd HH:mm ～ HH:mm" for a single day.
            if (activityDTO.getStartTime() != null && activityDTO.getStopTime() != null) {
                Date startDate = DateUtils.changeString2DateDetail(activityDTO.getStartTime());
                Date endDate = DateUtils.changeString2DateDetail(activityDTO.getStopTime());
                // If either string fails to parse, the previous time text stays.
                if (startDate != null && endDate != null) {
                    if (activityDTO.getAllDayFlag() != null && activityDTO.getAllDayFlag() == TrueOrFalseFlag.TRUE.getCode()) {
                        if (org.apache.commons.lang.time.DateUtils.isSameDay(startDate, endDate)) {
                            mActivityTimeTv.setText(YYYY_MM_DD_FORMAT.format(startDate));
                        } else if (DateUtils.isSameYear(startDate, endDate)) {
                            mActivityTimeTv.setText(YYYY_MM_DD_FORMAT.format(startDate) + " ～ " + MM_DD_FORMAT.format(endDate));
                        } else {
                            mActivityTimeTv.setText(YYYY_MM_DD_FORMAT.format(startDate) + " ～ " + YYYY_MM_DD_FORMAT.format(endDate));
                        }
                    } else {
                        if (org.apache.commons.lang.time.DateUtils.isSameDay(startDate, endDate)) {
                            mActivityTimeTv.setText(YYYY_MM_DD_HH_MM_FORMAT.format(startDate) + " ～ " + HH_MM_FORMAT.format(endDate));
                        } else if (DateUtils.isSameYear(startDate, endDate)) {
                            mActivityTimeTv.setText(YYYY_MM_DD_HH_MM_FORMAT.format(startDate) + " ～ " + MM_DD_HH_MM_FORMAT.format(endDate));
                        } else {
                            mActivityTimeTv.setText(YYYY_MM_DD_HH_MM_FORMAT.format(startDate) + " ～ " + YYYY_MM_DD_HH_MM_FORMAT.format(endDate));
                        }
                    }
                }
            }

            mActivityPlaceTv.setText(activityDTO.getLocation());
            // Fixed at one, matching the single adult that enroll always sends.
            mCountTv.setText("1");
        }
    }

    /**
     * Free activities show the single sign-up button. Charged ones show the pay container with the
     * price, plus either the next button, when confirmation is needed, or the pay button, never
     * both.
     */
    private void updateBtnStatus() {
        if (activityDTO != null) {
            mButtonContainer.setVisibility(View.VISIBLE);
            if (!ActivityUtils.isCharge(activityDTO)) {
                mSignUpTv.setVisibility(View.VISIBLE);
                mPayContainer.setVisibility(View.GONE);
            } else {
                mSignUpTv.setVisibility(View.GONE);
                mPayContainer.setVisibility(View.VISIBLE);
                mNextTv.setVisibility(ActivityUtils.needConfirm(activityDTO) ? View.VISIBLE : View.GONE);
                mPayTv.setVisibility(ActivityUtils.needConfirm(activityDTO) ? View.GONE : View.VISIBLE);
                mTotalPriceTv.setText("¥" + mDecimalFormat.format(activityDTO.getChargePrice()));
            }

        }
    }

    /**
     * The topic reply comes back through onRestComplete in the branch that casts to
     * GetTopicRestResponse.
     */
    private void updateFromRemote() {
        if (!isFinishing() && mActivityRequestManager != null && activityDTO != null) {
            mActivityRequestManager.getTopic(activityDTO.getForumId(), activityDTO.getPostId(), EntityHelper.getCurrentCommunityId(), this);
        }
    }

    /**
     * Hides the keyboard and validates first. The clicked button is put into state 2 before
     * enroll, and the reply handlers set it back to state 1. Every button sends the same sign-up,
     * and the reply decides what follows.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            hideSoftKeyBoard();
            if (!isValid()) {
                return;
            }
            switch (v.getId()) {
                case R.id.sign_up_tv: {
                    mSignUpTv.updateState(2);
                    enroll();
                    break;
                }
                case R.id.pay_tv: {
                    mPayTv.updateState(2);
                    enroll();
                    break;
                }
                case R.id.next_tv: {
                    mNextTv.updateState(2);
                    enroll();
                    break;
                }
            }
        }
    };

    /**
     * The name is always required, and a company label only in the company scene; position and
     * email are optional.
     */
    private boolean isValid() {
        if (TextUtils.isEmpty(mNameEditText.getText())) {
            ToastManager.show(this, "请输入姓名");
            return false;
        }
        if (SceneHelper.isCompany() && TextUtils.isEmpty(mCompanyTv.getText())) {
            ToastManager.show(this, "请输入公司");
            return false;
        }
        return true;
    }

    /**
     * Builds the command with one adult and no children, and a null activity id when activityDTO
     * is null. The organization name is sent whenever an entity exists, but its id only when it is
     * positive. Position and email are added only when filled in.
     */
    private void enroll() {
        if (mActivityRequestManager != null) {
            ActivitySignupCommand command = new ActivitySignupCommand();

            command.setActivityId(activityDTO == null ? null : activityDTO.getActivityId());
            command.setAdultCount(1);
            command.setChildCount(0);
            command.setPhone(mPhoneTv.getText().toString());
            command.setRealName(mNameEditText.getText().toString());
            if (SceneHelper.isCompany()) {
                if (mCompanyEntity != null) {
                    command.setOrganizationName(mCompanyEntity.getName());
                    if (mCompanyEntity.getId() > 0) {
                        command.setOrganizationId(mCompanyEntity.getId());
                    }
                }

                if (!TextUtils.isEmpty(mPositionEditText.getText())) {
                    command.setPosition(mPositionEditText.getText().toString());
                }
            }
            if (!TextUtils.isEmpty(mMailEditText.getText())) {
                command.setEmail(mMailEditText.getText().toString());
            }

            mActivityRequestManager.enroll(activityDTO, command, mPostDTO, this);
        }
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }

    /**
     * Dispatches on the request id; each case casts the response to the type its request returns.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            // Order reply of the V2 shape: the commit token becomes mOrderNo so the later payment
            // event matches, and the PreOrderDTO goes straight to ZlPayManager.
            case 1013: {
                mPayTv.updateState(1);
                PreOrderDTO preOrderDTO = ((CreateSignupOrderV2RestResponse) response).getResponse();
                if (preOrderDTO != null) {
                    mOrderNo = preOrderDTO.getOrderCommitToken();
                    ZlPayManager.getInstance().pay(ActivityConfirmSignUpActivity.this, preOrderDTO);
                }
                return true;
            }
            case 1004: {
                // The server's copy replaces activityDTO, so later branches and the broadcast use
                // fresh flags.
                SignupRestResponse res = (SignupRestResponse) response;
                activityDTO = res.getResponse();

                // An empty reply stops here and leaves activityDTO null.
                if (activityDTO == null) {
                    return true;
                }
                
                // Charged activities without confirmation go on to order creation, whose reply
                // arrives in one of the order cases here; the copy is marked unpaid before it is
                // broadcast.
                if (ActivityUtils.isCharge(activityDTO) && !ActivityUtils.needConfirm(activityDTO)) {
                    mActivityRequestManager.createSignUpOrder(activityDTO.getActivityId(), this);
                    activityDTO.setUserPayFlag(ActivityRosterPayFlag.UNPAY.getCode());
                } else {
                    // Otherwise the clicked button returns to state 1 and loses its listener, so
                    // the same sign-up can't be sent twice.
                    if (ActivityUtils.isCharge(activityDTO)) {
                        mNextTv.updateState(1);
                        mNextTv.setOnClickListener(null);
                    } else {
                        mSignUpTv.updateState(1);
                        mSignUpTv.setOnClickListener(null);
                    }

                    // Confirm-required sign-ups show a dialog that can't be dismissed and that
                    // finishes the page. Other sign-ups show a short snackbar whose callback
                    // finishes the page when it is dismissed.
                    if (ActivityUtils.needConfirm(activityDTO)) {
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setMessage("报名成功，请等待管理者确认")
                                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        if (ActivityUtils.needCheckin(activityDTO)) {
                            Snackbar.make(mRoot, "报名成功", Snackbar.LENGTH_SHORT).setCallback(callback).show();
                        } else {
                            Snackbar.make(mRoot, "报名成功", Snackbar.LENGTH_SHORT).setCallback(callback).show();
                        }
                    }
                }

                // Broadcast in every non-empty case, including the order path with its unpaid
                // flag.
                EventBus.getDefault().post(new UpdateActivityDTOEvent(activityDTO));

                return true;
            }
            // Topic reply: the embedded JSON is tried as an ActivityListResponse first, then as a
            // plain ActivityDTO when the wrapper is missing or holds no activity. If neither gives
            // an activity, activityDTO becomes null and the views keep what they showed. It
            // returns false when no post came back.
            case 1001: {
                GetTopicRestResponse res = (GetTopicRestResponse) response;
                mPostDTO = res.getResponse();
                if (mPostDTO != null) {
                    ActivityListResponse listResponse = GsonHelper.fromJson(mPostDTO.getEmbeddedJson(), ActivityListResponse.class);
                    if (listResponse == null || listResponse.getActivity() == null) {
                        activityDTO = GsonHelper.fromJson(mPostDTO.getEmbeddedJson(), ActivityDTO.class);
                    } else {
                        activityDTO = listResponse.getActivity();
                    }
                    showViewInfo();
                    updateBtnStatus();
                    return true;
                }
                return false;
            }
            // Order reply: the number is stored for payment matching, and each field is copied
            // into ZlPayOrderInfoDTO, with totalFee turned into a string, before payment starts.
            case 1012: {
                mPayTv.updateState(1);
                CommonOrderDTO commonOrderDTO = ((CreateSignupOrderRestResponse) response).getResponse();
                if (commonOrderDTO != null) {
                    mOrderNo = commonOrderDTO.getOrderNo();
                    //下订单成功, 吊起支付SDK
                    ZlPayOrderInfoDTO orderInfoDTO = new ZlPayOrderInfoDTO();
                    orderInfoDTO.orderType = commonOrderDTO.getOrderType();
                    orderInfoDTO.subject = commonOrderDTO.getSubject();
                    orderInfoDTO.body = commonOrderDTO.getBody();
                    orderInfoDTO.totalFee = String.valueOf(commonOrderDTO.getTotalFee());
                    orderInfoDTO.orderNo = commonOrderDTO.getOrderNo();
                    orderInfoDTO.signature = commonOrderDTO.getSignature();
                    orderInfoDTO.appKey = commonOrderDTO.getAppKey();
                    orderInfoDTO.timestamp = commonOrderDTO.getTimestamp();
                    orderInfoDTO.randomNum = commonOrderDTO.getRandomNum();

                    ZlPayManager.getInstance().pay(ActivityConfirmSignUpActivity.this, orderInfoDTO);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A failed sign-up resets the button chosen by the same charge and confirm test the success
     * path uses. That test runs on the local activityDTO, because no reply replaced it.
     */
    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String message) {
        switch (request.getId()) {
            case 1004:
                if (ActivityUtils.isCharge(activityDTO) && !ActivityUtils.needConfirm(activityDTO)) {
                    mPayTv.updateState(1);
                } else {
                    if (ActivityUtils.isCharge(activityDTO)) {
                        mNextTv.updateState(1);
                    } else {
                        mSignUpTv.updateState(1);
                    }

                }
                return false;
            case 1012:
            // When order creation fails after a sign-up succeeded, the sign-up is cancelled
            // through CancelSignUpService and the pay button is reset.
            case 1013: {
                if (activityDTO != null && activityDTO.getActivityId() != null) {
                    CancelSignUpService.startService(this, activityDTO.getActivityId());
                }
                mPayTv.updateState(1);
                return false;
            }
        }
        return false;
    }

    /**
     * Finishes the page on any dismissal of the success snackbar, whatever the dismiss event.
     */
    private Snackbar.Callback callback = new Snackbar.Callback() {
        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            finish();
        }

        @Override
        public void onShown(Snackbar snackbar) {
            super.onShown(snackbar);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the keyboard on every close path, including the dialogs and the snackbar callback.
     */
    @Override
    public void finish() {
        hideSoftKeyBoard();
        super.finish();
    }

    /**
     * Uses the decor view's window token, so it works whichever field has focus; nothing happens
     * if the service is unavailable.
     */
    private void hideSoftKeyBoard() {
        // 关闭软键盘
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
