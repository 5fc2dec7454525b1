/*
 * Runs a two-step password reset for a phone account. Step one takes a region code and a phone
 * number, requests a verification code and checks it with the server. A successful check hides the
 * first layout and shows the second, where the new password is typed twice and sent. All three
 * requests report back through this activity's RestCallback methods, which tell them apart by the
 * id set on each request. A 60-second countdown kept in startTime locks the phone and region
 * fields and the code button, and updateButtonState re-posts itself through timeHandler until that
 * time runs out.
 */
package com.taltevo.android.user.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.user.CheckVerifyCodeRequest;
import com.taltevo.android.rest.user.ResendByVerifyCodeByIdentifierAndAppKeyRequest;
import com.taltevo.android.rest.user.ResetPasswordRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.tools.LoginUtils;
import com.taltevo.android.tools.SmsContentHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.widget.SeePasswordToggleView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.RegionCodeDTO;
import com.taltevo.rest.user.CheckVerifyCodeCommand;
import com.taltevo.rest.user.ResendVerificationCodeByIdentifierCommand;
import com.taltevo.rest.user.ResetPasswordCommand;

/**
 * Implements RestCallback itself so every request made here calls back into the same three
 * methods, and OnSmsReceived so onSmsReceived can end the countdown.
 */
public class PasswordForgottenActivity extends BaseFragmentActivity implements RestCallback, SmsContentHelper.OnSmsReceived {

    private SubmitButton mBtnNextStop;
    private TextView mBtnVcodeTrigger;

    private View mTopLayout;
    private View mLayoutFirstStep;
    private View mLayoutSecondStep;
    private TextView mTvRegionCode;
    private EditText mEtPhone;
    private ImageView mIvEditPhone;
    private EditText mEtVCode;
    private EditText mEtPasswd;
    private EditText mEtPasswdCfm;
    private SubmitButton mBtnDone;
    private View mLayoutRegionCode;

    private RegionCodeDTO mCurrentRegion;

    private SeePasswordToggleView mSeePasswordToggleView;
    private SeePasswordToggleView mSeePasswordToggleViewConfirm;

    /**
     * Request ids, read back with getId() in the callbacks to decide which step's widgets to
     * update.
     */
    private static final int REST_GET_VCODE = 1;
    private static final int REST_RESET_PASSWORD = 2;
    private static final int REST_CHECK_VERIFY_CODE = 3;

    /**
     * Request code for the region picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_REGION = 101;

    /**
     * Countdown length in milliseconds; updateButtonState compares startTime plus this value
     * against the current time.
     */
    private static final long TIME_LIMT = 60000;
    /**
     * Moment the last code request began. Its initial value of 0, which is also set on a failed
     * code request and in onSmsReceived, places the countdown in the past, so the fields are
     * unlocked.
     */
    private long startTime;

    /**
     * Picks the code button label once the countdown is over: the retry text when true, the get
     * text when false. The code button click sets it and the edit-phone click clears it.
     */
    private volatile boolean mResendVcode = true;

    /**
     * One listener shared by every view registered in initListeners, dispatched by view id.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.layout_region_code:
                    ChoiceCountryAndRegionActivity.actionActivityForResult(PasswordForgottenActivity.this, REQUEST_CODE_REGION);
                    break;
                case R.id.imagebutton_back:
                    // From step two, back only returns to step one, so the typed phone and code
                    // stay; from step one it closes the activity.
                    if (mLayoutSecondStep.getVisibility() == View.VISIBLE) {
                        mLayoutSecondStep.setVisibility(View.GONE);
                        mLayoutFirstStep.setVisibility(View.VISIBLE);
                    } else {
                        finish();
                    }
                    break;
                case R.id.iv_edit_phone:
                    // Move the start time back so the countdown expires and the phone field unlocks
                    startTime = startTime - TIME_LIMT;
                    // Cleared so the unlocked button offers a fresh request rather than a retry.
                    mResendVcode = false;
                    updateButtonState();
                    mEtPhone.requestFocus();
                    mEtPhone.setSelection(mEtPhone.length());
                    break;
                case R.id.btn_vcode_triggle:
                    // Set before getVcode so that, when this countdown ends, the button reads as a
                    // retry.
                    mResendVcode = true;
                    getVcode();
                    break;
                case R.id.btn_next_step:
                    nextStep();
                    break;
                case R.id.btn_done:
                    resetPassword();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Drives the countdown on the thread that created the activity. timeRunnable only reruns
     * updateButtonState, which schedules it again while time remains.
     */
    Handler timeHandler = new Handler();
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            updateButtonState();
        }
    };

    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, PasswordForgottenActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_forgotten);
        initViews();
        initListeners();
    }

    private void initViews() {
        mTopLayout = findViewById(R.id.top_layout);
        mTopLayout.setPadding(0, DensityUtils.getStatusBarHeight(this), 0, 0);

        mLayoutFirstStep = findViewById(R.id.layout_first_step);
        mLayoutSecondStep = findViewById(R.id.layout_second_step);
        mLayoutRegionCode = findViewById(R.id.layout_region_code);
        mTvRegionCode = (TextView) findViewById(R.id.tv_region_code);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtVCode = (EditText) findViewById(R.id.et_vcode);
        mEtPasswd = (EditText) findViewById(R.id.et_password);
        mEtPasswdCfm = (EditText) findViewById(R.id.et_password_cfm);

        mIvEditPhone = (ImageView) findViewById(R.id.iv_edit_phone);
        mBtnVcodeTrigger = (TextView) findViewById(R.id.btn_vcode_triggle);
        mBtnNextStop = (SubmitButton) findViewById(R.id.btn_next_step);
        mBtnDone = (SubmitButton) findViewById(R.id.btn_done);

        mSeePasswordToggleView = (SeePasswordToggleView) findViewById(R.id.see_password_toggle_view);
        mSeePasswordToggleView.setEditText(mEtPasswd);

        mSeePasswordToggleViewConfirm = (SeePasswordToggleView) findViewById(R.id.see_password_toggle_view_confirm);
        mSeePasswordToggleViewConfirm.setEditText(mEtPasswdCfm);

        LoginUtils.configRegionPickerVisible(findViewById(R.id.layout_region_code), findViewById(R.id.iv_phone));

        // Sets the starting state of all three buttons from the still-empty fields, before any
        // text watcher is attached.
        refreshVCodeButtonStatus();
        refreshNextStepButtonStatus();
        refreshDoneButtonStatus();
    }

    private void initListeners() {
        setOnClickListener(R.id.imagebutton_back);
        setOnClickListener(R.id.iv_edit_phone);
        setOnClickListener(R.id.layout_region_code);
        setOnClickListener(R.id.btn_vcode_triggle);
        setOnClickListener(R.id.btn_next_step);
        setOnClickListener(R.id.btn_done);

        // A phone change affects both the code button and the next-step button, unlike the code
        // and password watchers, which each refresh one button.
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
                refreshNextStepButtonStatus();
            }
        });
        mEtVCode.addTextChangedListener(mTextWatcher);
        mEtPasswd.addTextChangedListener(mPasswordTextWatcher);
        mEtPasswdCfm.addTextChangedListener(mPasswordTextWatcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result is handled. The picked region comes back as JSON under
        // region_json and is parsed into mCurrentRegion, which later supplies the region code for
        // the code request and the number shown in its toast.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_REGION:
                    if (data != null) {
                        String regionJson = data.getStringExtra("region_json");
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

    private void setOnClickListener(int ResId) {
        findViewById(ResId).setOnClickListener(mMildClickListener);
    }

    /**
     * Shows a toast when the phone field is empty. Otherwise LoginUtils.checkPhone runs only when
     * the shown region counts as China, and any other region skips it. The countdown starts before
     * the request is sent so the button locks at once; onRestError undoes it.
     */
    private void getVcode() {
        if (TextUtils.isEmpty(mEtPhone.getText())) {
            ToastManager.showToastShort(this, R.string.sign_up_no_phone);
        } else {
            if (!LoginUtils.isChinaRegion(mTvRegionCode.getText().toString()) || LoginUtils.checkPhone(mEtPhone)) {
                startTimer();

                ResendVerificationCodeByIdentifierCommand cmd = new ResendVerificationCodeByIdentifierCommand();
                cmd.setIdentifier(mEtPhone.getText().toString());
                cmd.setRegionCode(LoginUtils.getRegionCode(mCurrentRegion));
                ResendByVerifyCodeByIdentifierAndAppKeyRequest request = new ResendByVerifyCodeByIdentifierAndAppKeyRequest(this, cmd);
                request.setId(REST_GET_VCODE);
                request.setRestCallback(this);
                executeRequest(request.call());
            }
        }
    }

    /**
     * Applies the same phone gate as getVcode, then requires a non-empty code before asking the
     * server. The switch to step two happens only in onRestComplete.
     */
    private void nextStep() {
        if (TextUtils.isEmpty(mEtPhone.getText())) {
            ToastManager.showToastShort(this, R.string.sign_up_no_phone);
        } else {
            if (!LoginUtils.isChinaRegion(mTvRegionCode.getText().toString()) || LoginUtils.checkPhone(mEtPhone)) {
                if (TextUtils.isEmpty(mEtVCode.getText())) {
                    ToastManager.showToastShort(this, R.string.sign_up_no_vcode);
                } else {
                    checkVerifyCode();
                }
            }
        }
    }

    /**
     * Sends the phone text as the identifier token together with the typed code; the caller has
     * already done the input checks.
     */
    private void checkVerifyCode() {
        CheckVerifyCodeCommand command = new CheckVerifyCodeCommand();
        command.setIdentifierToken(mEtPhone.getText().toString());
        command.setVerifyCode(mEtVCode.getText().toString());
        CheckVerifyCodeRequest request = new CheckVerifyCodeRequest(this, command);
        request.setId(REST_CHECK_VERIFY_CODE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * LoginUtils.checkForgotPasswd decides whether the two fields are acceptable. Only then is the
     * password passed through EncryptUtils.digestSHA256 and sent under the same phone text used in
     * step one.
     */
    private void resetPassword() {
        if (LoginUtils.checkForgotPasswd(mEtPasswd, mEtPasswdCfm)) {
            ResetPasswordCommand command = new ResetPasswordCommand();
            command.setIdentifierToken(mEtPhone.getText().toString());
            command.setNewPassword(EncryptUtils.digestSHA256(mEtPasswd.getText().toString()));
            ResetPasswordRequest request = new ResetPasswordRequest(this, command);
            request.setId(REST_RESET_PASSWORD);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    /**
     * A code request only confirms the target number in a toast, a reset closes the activity, and
     * a code check swaps the layouts to step two.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_GET_VCODE:
                ToastManager.showToastLong(
                        this, getString(R.string.vcode_has_send_to, LoginUtils.getPhoneWithRegionCode(mCurrentRegion, mEtPhone.getText().toString()))
                );
                break;
            case REST_RESET_PASSWORD:
                mBtnDone.updateState(1);
                ToastManager.showToastShort(this, getString(R.string.txt_account_modified_password_success));
                finish();
                break;
            case REST_CHECK_VERIFY_CODE:
                mBtnNextStop.updateState(1);
                mLayoutFirstStep.setVisibility(View.GONE);
                mLayoutSecondStep.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // A failed code request zeroes startTime, so the countdown ends and the phone field
        // unlocks straight away. The other two requests only give their button back.
        switch (request.getId()) {
            case REST_GET_VCODE:
                startTime = 0;
                updateButtonState();
                break;
            case REST_RESET_PASSWORD:
                mBtnDone.updateState(1);
                break;
            case REST_CHECK_VERIFY_CODE:
                mBtnNextStop.updateState(1);
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * The reset and check requests show progress on their own SubmitButton, state 2 while running
     * and 1 afterwards. Any other id, which here is the code request, uses the activity-wide
     * progress instead.
     */
    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case RUNNING:
                switch (request.getId()) {
                    case REST_RESET_PASSWORD:
                        mBtnDone.updateState(2);
                        break;
                    case REST_CHECK_VERIFY_CODE:
                        mBtnNextStop.updateState(2);
                        break;
                    default:
                        showProgress();
                        break;
                }
                break;
            case DONE:
            case QUIT:
                switch (request.getId()) {
                    case REST_RESET_PASSWORD:
                        mBtnDone.updateState(1);
                        break;
                    case REST_CHECK_VERIFY_CODE:
                        mBtnNextStop.updateState(1);
                        break;
                    default:
                        hideProgress();
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSmsReceived() {
        // Ends the countdown at once by zeroing startTime, the same way a failed code request
        // does.
        startTime = 0;
        updateButtonState();
    }

    private void startTimer() {
        // Clears any earlier code so it is not submitted with the new request.
        mEtVCode.setText("");
        startTime = System.currentTimeMillis();
        updateButtonState();
    }

    /**
     * Computes the time left, then either locks the phone, region and code button and shows whole
     * seconds, or unlocks them. Example: with a start of 100000 and now 125300, the gap is 100000
     * + 60000 - 125300 = 34700, so the button reads 34 and the runnable runs again in 500 ms. The
     * isFinishing check stops the loop once the activity is closing.
     */
    private void updateButtonState() {
        if (!this.isFinishing()) {
            long timeGap = startTime + TIME_LIMT - System.currentTimeMillis();
            if (timeGap > 0) {
                mLayoutRegionCode.setEnabled(false);
                mEtPhone.setEnabled(false);
                mIvEditPhone.setVisibility(View.VISIBLE);
                mBtnVcodeTrigger.setText(String.valueOf(timeGap / 1000));
                mBtnVcodeTrigger.setClickable(false);
                mBtnVcodeTrigger.setEnabled(false);
                // The chain ends only when the gap reaches zero, the activity finishes, or onPause
                // removes the callback.
                timeHandler.postDelayed(timeRunnable, 500);
            } else {
                mLayoutRegionCode.setEnabled(true);
                mEtPhone.setEnabled(true);
                mIvEditPhone.setVisibility(View.GONE);
                mBtnVcodeTrigger.setClickable(true);
                mBtnVcodeTrigger.setEnabled(true);
                if (mResendVcode) {
                    mBtnVcodeTrigger.setText(R.string.vcode_retry);
                }else{
                    mBtnVcodeTrigger.setText(R.string.vcode_get);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Restarts the tick chain only while a countdown is running. Removing the callback first
        // keeps two chains from running at once.
        if (startTime + TIME_LIMT - System.currentTimeMillis() > 0) {
            if (timeHandler != null) {
                timeHandler.removeCallbacks(timeRunnable);
                timeHandler.post(timeRunnable);
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops the ticks while paused; onResume starts them again if time remains.
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timeRunnable);
        }
        super.onPause();
    }

    private void refreshVCodeButtonStatus() {
        // Utils.isNullString decides what counts as empty; the null check covers calls made before
        // the views are found.
        if (mEtPhone != null && !Utils.isNullString(mEtPhone.getText().toString())) {
            mBtnVcodeTrigger.setEnabled(true);
        } else {
            mBtnVcodeTrigger.setEnabled(false);
        }
    }

    /**
     * State 1 when both phone and code have text, 0 otherwise; state 1 is also the value the
     * request callbacks restore after a check.
     */
    private void refreshNextStepButtonStatus() {
        if (mEtPhone != null && !Utils.isNullString(mEtPhone.getText().toString()) && mEtVCode != null && !Utils.isNullString(mEtVCode.getText().toString())) {
            mBtnNextStop.updateState(1);
        } else {
            mBtnNextStop.updateState(0);
        }
    }

    /**
     * Same rule as the next-step button, applied to the two password fields.
     */
    private void refreshDoneButtonStatus() {
        if (mEtPasswd != null && !Utils.isNullString(mEtPasswd.getText().toString()) && mEtPasswdCfm != null && !Utils.isNullString(mEtPasswdCfm.getText().toString())) {
            mBtnDone.updateState(1);
        } else {
            mBtnDone.updateState(0);
        }
    }

    /**
     * Attached only to the code field, so a code edit refreshes just the next-step button.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshNextStepButtonStatus();
        }
    };

    /**
     * Shared by both password fields, so an edit in either one re-evaluates the done button.
     */
    private TextWatcher mPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshDoneButtonStatus();
        }
    };
}
