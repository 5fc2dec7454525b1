/*
 * Runs phone-number sign-up: the user picks a region, enters a phone number, asks for a
 * verification code, then sends the code and a password to verify and log on. All clicks go
 * through one MildClickListener that branches on view id. Every request uses this activity as its
 * RestCallback, and the REST_* ids tell the callbacks apart. A 60-second countdown, kept in
 * startTime and refreshed by timeHandler, locks the region and phone fields while a code is
 * pending. commit and resendVerificationCode read the signup token from LocalPreferences, and the
 * code button clears that token before each new sign-up request.
 */
package com.taltevo.android.user.account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.events.user.LogonEvent;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.AppAgreementsRequest;
import com.taltevo.android.rest.user.ResendVerificationCodeByAppKeyRequest;
import com.taltevo.android.rest.user.SignUpByAppKeyRequest;
import com.taltevo.android.rest.user.VerifyAndLogonRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.tools.LoginUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.widget.SeePasswordToggleView;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.region.RegionCodeDTO;
import com.taltevo.rest.user.GetAppAgreementCommand;
import com.taltevo.rest.user.ResendVerificationCodeCommand;
import com.taltevo.rest.user.SignupCommandByAppKey;
import com.taltevo.rest.user.VerifyAndLogonCommand;

import org.greenrobot.eventbus.EventBus;

public class SignUpActivity extends BaseFragmentActivity implements RestCallback {

    /**
     * Request code for the region picker; the result comes back through onActivityResult.
     */
    private static final int REQUEST_CODE_REGION = 101;

    /**
     * Each request is tagged with one of these ids, and onRestComplete, onRestError and
     * onRestStateChanged switch on it, so the values must stay distinct.
     */
    private static final int REST_SIGN_UP = 1;
    private static final int REST_VERIFY = 2;
    private static final int REST_RESEND_VCODE = 3;//重新获取验证码
    private static final int REST_APP_AGREEMENT = 4;

    /**
     * Countdown length in milliseconds; updateButtonState subtracts the elapsed time since
     * startTime from it.
     */
    private static final long TIME_LIMT = 60000L;// 自定义60秒验证码倒计时
    /**
     * Wall-clock start of the current countdown. Setting it to 0, or moving it back by TIME_LIMT,
     * makes the countdown count as already expired.
     */
    private long startTime;

    /**
     * True once a code request has gone out. It decides between resend and a fresh sign-up, and
     * between the retry and get labels. A failed sign-up or an empty token sets it back to false.
     */
    private volatile boolean isVcodeRetry = false;

    private View mTopLayout;
    private View mLayoutRegionCode;
    private TextView mTvRegionCode;
    private EditText mEtPhone;
    private EditText mEtVCode;
    private EditText mEtPassword;
    private ImageView mIvEditPhone;
    private Button mBtnVcodeTrigger;
    private SubmitButton mBtnSignUp;

    /**
     * 密码可见
     */
    private SeePasswordToggleView mSeePasswordToggleView;
    /**
     * 协议文本
     */
    private TextView mTvProtocal;

    private RegionCodeDTO mCurrentRegion;

    /**
     * Region and phone of the last sign-up request. isRegionOrPhoneModified compares against them,
     * so changing either one forces a new sign-up instead of a resend.
     */
    private int mRegionToGetVCode = 0;
    private String mPhoneToGetVCode = "";

    /**
     * Label shown on the code button after the countdown when isVcodeRetry is set. Each running
     * countdown tick sets it back to vcode_retry.
     */
    private int mRetryHintResId = R.string.vcode_retry;
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.tv_protocol:
                    getAgreements();
                    break;
                case R.id.layout_region_code:
                    ChoiceCountryAndRegionActivity.actionActivityForResult(SignUpActivity.this, REQUEST_CODE_REGION);
                    break;
                case R.id.btn_sign_up:
                    commit();
                    break;
                case R.id.imagebutton_back:
                    finish();
                    break;

                case R.id.iv_edit_phone:
                    //快速显示修改手机号的按钮
                    startTime -= TIME_LIMT;
                    mRetryHintResId = R.string.vcode_get;
                    updateButtonState();
                    mEtPhone.requestFocus();
                    mEtPhone.setSelection(mEtPhone.length());
                    break;

                case R.id.btn_vcode_triggle:
                    // Phone format is checked only for the China region; other regions skip the
                    // check.
                    if (LoginUtils.isChinaRegion(mTvRegionCode.getText().toString())) {
                        if (!LoginUtils.checkPhone(mEtPhone)) {
                            break;
                        }
                    }

                    // Resend only if a code was already requested for the same region and phone;
                    // otherwise the token is dropped and a full sign-up is sent.
                    if (isVcodeRetry && !isRegionOrPhoneModified())
                        resendVerificationCode();
                    else {
                        // With the token empty, commit shows toast_vcode_needed until a new token
                        // is stored.
                        LocalPreferences.saveToken(SignUpActivity.this, "");
                        signUp();
                    }
                    break;
            }
        }
    };
    /**
     * Timer for the countdown: timeRunnable reposts itself from updateButtonState every 500 ms
     * while time remains.
     */
    Handler timeHandler = new Handler();
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            updateButtonState();
        }
    };

    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, SignUpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later, the translucent navigation flag is cleared so the layout does not
        // draw under the navigation bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_sign_up);
        LocalPreferences.offLine(this);

        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        timeHandler.removeCallbacks(timeRunnable);
        super.onDestroy();
    }

    private void initViews() {
        mTopLayout = findViewById(R.id.top_layout);
        // Top padding equal to the status bar height keeps the header clear of the status bar.
        mTopLayout.setPadding(0, DensityUtils.getStatusBarHeight(this),0,0);
        mLayoutRegionCode = findViewById(R.id.layout_region_code);
        mTvRegionCode = (TextView) findViewById(R.id.tv_region_code);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtVCode = (EditText) findViewById(R.id.et_vcode);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mIvEditPhone = (ImageView) findViewById(R.id.iv_edit_phone);
        mBtnVcodeTrigger = (Button) findViewById(R.id.btn_vcode_triggle);
        mBtnSignUp = (SubmitButton) findViewById(R.id.btn_sign_up);
        mSeePasswordToggleView = (SeePasswordToggleView) findViewById(R.id.see_password_toggle_view);
        mSeePasswordToggleView.setEditText(mEtPassword);
        initProtocal();
        LoginUtils.configRegionPickerVisible(findViewById(R.id.layout_region_code), findViewById(R.id.iv_phone));
        // Sets the initial enabled state of both buttons from whatever text the fields hold at
        // creation.
        refreshVCodeButtonStatus();//初始化时刷新一下
        refreshSignUpButtonStatus();//初始化时刷新一下
    }

    /**
     * Parses the HTML agreement string, then rebuilds it so that each URLSpan range carries a
     * ProtocolUrlSpan. Tapping a link therefore asks the server for the agreement URL instead of
     * opening the href. clearSpans drops every span from the parsed text, so only the link ranges
     * keep any styling.
     */
    private void initProtocal() {
        mTvProtocal = (TextView) findViewById(R.id.tv_protocol);
        mTvProtocal.setText(Html.fromHtml(getString(R.string.sign_up_checkbox_contract,getString(R.string.flavor_vi))));

        mTvProtocal.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped link from flashing a background colour.
        mTvProtocal.setHighlightColor(getResources().getColor(android.R.color.transparent));
        CharSequence text = mTvProtocal.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) mTvProtocal.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();

            for (URLSpan url : urls) {
                ProtocolUrlSpan myURLSpan = new ProtocolUrlSpan();
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            mTvProtocal.setText(style);
        }
    }

    /**
     * Link span drawn in sdk_color_099 without an underline; a tap starts the agreement request.
     */
    private class ProtocolUrlSpan extends ClickableSpan {
        public ProtocolUrlSpan() {
            super();
        }

        @Override
        public void onClick(View widget) {
            getAgreements();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.sdk_color_099));
            ds.setUnderlineText(false);
        }
    }

    private void initListeners() {
        setOnClickListener(R.id.imagebutton_back);
        setOnClickListener(R.id.iv_edit_phone);
        setOnClickListener(R.id.layout_region_code);
        setOnClickListener(R.id.btn_vcode_triggle);
        setOnClickListener(R.id.btn_sign_up);
        // Phone edits refresh both buttons, because the code button depends only on the phone
        // field. Code and password edits go to mTextWatcher and refresh only the sign-up button.
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshVCodeButtonStatus();
                refreshSignUpButtonStatus();
            }
        });
        mEtVCode.addTextChangedListener(mTextWatcher);
        mEtPassword.addTextChangedListener(mTextWatcher);
    }

    private void setOnClickListener(int ResId) {
        findViewById(ResId).setOnClickListener(mMildClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, and it is not passed to super either.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_REGION:
                    if (data != null) {
                        String regionJson = data.getStringExtra("region_json");
                        // The picker returns the region as JSON under "region_json".
                        // mCurrentRegion feeds the region code of every later request.
                        mCurrentRegion = GsonHelper.fromJson(regionJson, RegionCodeDTO.class);
                        mTvRegionCode.setText(mCurrentRegion.getRegionCode());
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshSignUpButtonStatus();
        }
    };

    /**
     * The code button is enabled exactly when the phone field has text.
     */
    private void refreshVCodeButtonStatus() {
        if (mEtPhone == null || Utils.isNullString(mEtPhone.getText().toString())) {
            mBtnVcodeTrigger.setEnabled(false);
        } else {
            mBtnVcodeTrigger.setEnabled(true);
        }
    }

    /**
     * State 0 while any of the three fields is empty, 1 when all have text. onRestStateChanged
     * sets state 2 while verification runs.
     */
    private void refreshSignUpButtonStatus() {
        if ((mEtPhone == null || Utils.isNullString(mEtPhone.getText().toString()))
                ||(mEtVCode == null|| Utils.isNullString(mEtVCode.getText().toString()))
                ||(mEtPassword == null || Utils.isNullString(mEtPassword.getText().toString()))) {
            mBtnSignUp.updateState(0);
        } else {
            mBtnSignUp.updateState(1);
        }
    }

    /**
     * Restarts the countdown before sending, so the button locks even if the request fails.
     * onRestError then resets startTime to end the countdown early.
     */
    private void resendVerificationCode() {
        startTimer();

        ResendVerificationCodeCommand cmd = new ResendVerificationCodeCommand();
        cmd.setSignupToken(LocalPreferences.getToken(this));
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setRegionCode(LoginUtils.getRegionCode(mCurrentRegion));
        ResendVerificationCodeByAppKeyRequest request = new ResendVerificationCodeByAppKeyRequest(SignUpActivity.this, cmd);
        request.setId(REST_RESEND_VCODE);
        request.setRestCallback(this);
        executeRequest(request.call());

        isVcodeRetry = true;
    }

    /**
     * Checks run in order: phone present, China-format phone, code present, then checkPassword,
     * then a stored signup token. Only the first check that fails has any effect, and
     * verifyAndLogon runs only when every check passes.
     */
    private void commit() {

        if (TextUtils.isEmpty(mEtPhone.getText())) {
            ToastManager.showToastShort(this, R.string.sign_up_no_phone);
        }
        else if (LoginUtils.isChinaRegion(mTvRegionCode.getText().toString()) && !LoginUtils.checkPhone(mEtPhone)) {
            // 手机号格式不正确
        }
        else if (TextUtils.isEmpty(mEtVCode.getText())) {
            ToastManager.showToastShort(this, R.string.sign_up_no_vcode);
        }
        else if (LoginUtils.checkPassword(mEtPassword)) {
            if (Utils.isNullString(LocalPreferences.getToken(this))) {
                ToastManager.showToastShort(this, R.string.toast_vcode_needed);
            } else {
                verifyAndLogon();
            }

        }
    }

    /**
     * The region and phone are recorded before sending, so a later tap compares against exactly
     * what this request used.
     */
    private void signUp() {
        String phone = mEtPhone.getText().toString();
        startTimer();
        // 记录当时请求验证码的电话号码
        mRegionToGetVCode = LoginUtils.getRegionCode(mCurrentRegion);
        mPhoneToGetVCode = phone;
        SignupCommandByAppKey cmd = new SignupCommandByAppKey();
        cmd.setType("mobile");
        cmd.setUserIdentifier(phone);
        cmd.setIfExistsThenOverride(0);

        // 渠道统计
        cmd.setChannel_id((long) StaticUtils.getTrackPid());
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setRegionCode(LoginUtils.getRegionCode(mCurrentRegion));
        SignUpByAppKeyRequest request = new SignUpByAppKeyRequest(this, cmd);
        request.setId(REST_SIGN_UP);
        request.setRestCallback(this);
        executeRequest(request.call());

        isVcodeRetry = true;
    }

    private void getAgreements() {

        GetAppAgreementCommand cmd = new GetAppAgreementCommand();
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        AppAgreementsRequest request = new AppAgreementsRequest(this, cmd);
        request.setId(REST_APP_AGREEMENT);
        request.setRestCallback(this);
        executeRequest(request.call());
    }
    /**
     * The password is sent as a SHA-256 digest. The phone and the digest are cached on the request
     * together with the verification code and device id.
     */
    private void verifyAndLogon() {
        VerifyAndLogonCommand cmd = new VerifyAndLogonCommand();
        cmd.setSignupToken(LocalPreferences.getToken(this));
        cmd.setVerificationCode(mEtVCode.getText().toString());
        cmd.setInitialPassword(EncryptUtils.digestSHA256(mEtPassword.getText().toString()));
        cmd.setDeviceIdentifier(LocalPreferences.getDeviceID(this));

        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setRegionCode(LoginUtils.getRegionCode(mCurrentRegion));
        VerifyAndLogonRequest request = new VerifyAndLogonRequest(SignUpActivity.this, cmd);
        request.cache(mEtPhone.getText().toString(), cmd.getInitialPassword());
        request.setId(REST_VERIFY);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Clearing the code field also disables the sign-up button through mTextWatcher, because an
     * old code must not be submitted against a new request.
     */
    private void startTimer() {
        mEtVCode.setText("");

        startTime = System.currentTimeMillis();
        updateButtonState();
    }

    /**
     * The remaining time is TIME_LIMT + startTime − now. For example, started 15500 ms ago, the
     * gap is 44500 ms and the label shows "44". While the gap is positive, region and phone are
     * locked, the edit icon shows and the check is reposted in 500 ms. When it runs out, the
     * fields unlock and the repost chain stops. Nothing happens once the activity is finishing.
     */
    private void updateButtonState() {
        if (!isFinishing()) {
            long timeGap = TIME_LIMT + startTime - System.currentTimeMillis();
            if (timeGap > 0) {
                mLayoutRegionCode.setEnabled(false);
                mEtPhone.setEnabled(false);
                mIvEditPhone.setVisibility(View.VISIBLE);
                mBtnVcodeTrigger.setText(String.valueOf(timeGap / 1000));
                mBtnVcodeTrigger.setEnabled(false);
                timeHandler.postDelayed(timeRunnable, 500);

                mRetryHintResId = R.string.vcode_retry;
            } else {
                mLayoutRegionCode.setEnabled(true);
                mEtPhone.setEnabled(true);
                mIvEditPhone.setVisibility(View.GONE);
                mBtnVcodeTrigger.setEnabled(true);
                if (isVcodeRetry) {
                    mBtnVcodeTrigger.setText(mRetryHintResId);
                } else {
                    mBtnVcodeTrigger.setText(R.string.vcode_get);
                }
            }
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_SIGN_UP:
                String token = ((StringRestResponse) response).getResponse();
                // An empty token sets isVcodeRetry to false so the next tap sends a full sign-up,
                // although the countdown keeps running. The toast shows only in debuggable builds.
                if (TextUtils.isEmpty(token)) {
                    isVcodeRetry = false;
                    if (StaticUtils.isDebuggable()) {
                        ToastManager.showToastShort(this, R.string.toast_sign_up_token_null);
                    }
                } else {
                    ToastManager.showToastLong(this, getString(R.string.vcode_has_send_to, LoginUtils.getPhoneWithRegionCode(mCurrentRegion, mEtPhone.getText().toString())));
                }
                break;
            case REST_RESEND_VCODE:
                ToastManager.showToastLong(this, getString(R.string.vcode_has_send_to, LoginUtils.getPhoneWithRegionCode(mCurrentRegion, mEtPhone.getText().toString())));
                break;
            case REST_VERIFY:
                mBtnSignUp.updateState(1);
                // After logon succeeds: post the logon event, set the main-screen verify-alert
                // flag, open MainActivity and close sign-up.
                EventBus.getDefault().post(new LogonEvent(3));
                LocalPreferences.saveBoolean(this, "pref_key_need_show_verify_alert_on_main", true);
                MainActivity.actionActivity(this);
                finish();
                break;
            case REST_APP_AGREEMENT:
                AppAgreementsRequest appAgreementsRequest = (AppAgreementsRequest) request;
                String url = appAgreementsRequest.getUrl();
                UrlHandler.redirect(this, url);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()) {
            case REST_SIGN_UP:
                isVcodeRetry = false;
                startTime = 0;
                updateButtonState();
                break;
            case REST_VERIFY:
                mBtnSignUp.updateState(1);
                break;
            case REST_RESEND_VCODE:
                startTime = 0;
                updateButtonState();
                break;
            default:
                break;

        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case RUNNING:
                if (request.getId() == REST_VERIFY) {
                    mBtnSignUp.updateState(2);
                } else {
                    showWaitingDialog();
                }
                break;
            case DONE:
                // fall through
            case QUIT:
                if (request.getId() == REST_VERIFY) {
                    mBtnSignUp.updateState(1);
                } else {
                    hideProgress();
                }
                break;
        }
    }

    /**
     * True if the current region code or phone text differs from the values recorded at the last
     * sign-up. Before any sign-up, those are 0 and "".
     */
    private boolean isRegionOrPhoneModified() {
        int regionCode = LoginUtils.getRegionCode(mCurrentRegion);
        String phone = mEtPhone.getText().toString();
        return mRegionToGetVCode != regionCode || !mPhoneToGetVCode.equals(phone);
    }
}
