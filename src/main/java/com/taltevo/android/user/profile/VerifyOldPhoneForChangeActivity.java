/*
 * First step of changing the account phone: it shows the current phone, taken masked as the first
 * phone in the cached UserInfo, and the change button reveals a form that sends a verification
 * code and checks it. The form is a ViewStub inflated on first use, after which the current-phone
 * row fades out. Send and verify requests share this activity as their RestCallback, told apart by
 * request id, and a Handler countdown locks the code trigger for a minute after each successful
 * send. A correct code opens VerifyNewPhoneForChangeActivity and closes this screen, while the
 * appeal link opens an appeal screen whose OK result also closes it.
 */
package com.taltevo.android.user.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.user.SendVerificationCodeByResetIdentifierRequest;
import com.taltevo.android.rest.user.VerifyResetIdentifierCodeRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.LoginUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.RegionCodeDTO;
import com.taltevo.rest.user.SendVerificationCodeByResetIdentifierCommand;
import com.taltevo.rest.user.UserInfo;
import com.taltevo.rest.user.VerifyResetIdentifierCodeCommand;

public class VerifyOldPhoneForChangeActivity extends BaseFragmentActivity implements RestCallback {
    private LinearLayout mLayoutCurrentPhone;
    private TextView mTvCurrentPhone;
    private Button mBtnChange;

    /**
     * Views from here down belong to the stubbed form and stay null until initEditView inflates
     * it.
     */
    private ViewStub mViewStubChangePhone;
    private TextView mTvRegionCode;
    private TextView mTvPhone;
    private TextView mTvVCodeTriggle;
    private EditText mEtVCode;
    private Button mBtnConfirm;
    private TextView mTvAppeal;

    private RegionCodeDTO mRegionCode;
    /**
     * First cached phone, or null when the cache has none; it is only ever shown masked.
     */
    private String mPhone;

    private UserInfo mUserInfo;

    private final int REST_SEND_VERIFICATION_CODE = 1;
    private final int REST_VERIFY_RESET_IDENTIFIER_CODE = 2;

    public static void actionActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, VerifyOldPhoneForChangeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_verify_old_phone_for_change);

        initViews();
        initListeners();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 0 is the appeal screen started from AppealUrlSpan; an OK result closes
            // this screen, and any other result keeps it open.
            case 0:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a pending countdown tick so it does not fire after the activity is gone.
        timeHandler.removeCallbacks(timeRunnable);
        super.onDestroy();
    }

    private void initViews() {
        setTitle(R.string.change_phone_page_title);
        mLayoutCurrentPhone = (LinearLayout) findViewById(R.id.layout_current_phone);
        mTvCurrentPhone = (TextView) findViewById(R.id.tv_current_phone);
        mBtnChange = (Button) findViewById(R.id.btn_change);
    }

    private void initListeners() {
        mLayoutCurrentPhone.setOnClickListener(mMildClickListener);
        mBtnChange.setOnClickListener(mMildClickListener);
    }

    private void initEditView(){
        mViewStubChangePhone = (ViewStub) findViewById(R.id.view_stub_change_phone);
        // Inflation happens once: after inflate() the stub is replaced in the hierarchy, so a
        // later lookup returns null, and mTvPhone is already set after the first pass.
        if (mViewStubChangePhone != null && mTvPhone == null) {
            mViewStubChangePhone.inflate();

            mTvRegionCode = (TextView) findViewById(R.id.tv_regioncode);
            // The region code text is filled in but kept hidden.
            mTvRegionCode.setVisibility(View.GONE);
            mTvRegionCode.setText(LoginUtils.getRegionCodeDisplay(mRegionCode));

            mTvPhone = (TextView) findViewById(R.id.tv_phone);
            // The form shows the same masked phone as the current-phone row, and it cannot be
            // edited here.
            mTvPhone.setText(ProfileUtils.hidePhone(mPhone));
            mTvVCodeTriggle = (TextView) findViewById(R.id.tv_vcode_triggle);
            mEtVCode = (EditText) findViewById(R.id.et_vcode);
            mBtnConfirm = (Button) findViewById(R.id.btn_confirm);

            mTvVCodeTriggle.setOnClickListener(mMildClickListener);
            mBtnConfirm.setOnClickListener(mMildClickListener);
            findViewById(R.id.tv_appeal).setOnClickListener(mMildClickListener);
            mEtVCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Confirm is enabled whenever the code field is non-empty; no other check runs
                    // before verifying.
                    mBtnConfirm.setEnabled(!Utils.isNullString(s.toString()));
                }
            });

            // Replace the links in the appeal text with spans that open the appeal page
            mTvAppeal = (TextView) findViewById(R.id.tv_appeal);
            // Html.fromHtml turns the string's anchors into URLSpans, which the loop below finds
            // by their ranges.
            mTvAppeal.setText(Html.fromHtml(getString(R.string.change_phone_create_appeal)));
            // LinkMovementMethod makes the spans respond to taps, and the transparent highlight
            // color hides the tap highlight on the link.
            mTvAppeal.setMovementMethod(LinkMovementMethod.getInstance());
            mTvAppeal.setHighlightColor(getResources().getColor(android.R.color.transparent));
            CharSequence text = mTvAppeal.getText();
            // Only a Spannable result can hold link spans; plain text is left as it is.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) mTvAppeal.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // clearSpans drops the original URLSpans and any other HTML formatting from the
                // copy; if they were kept, the URLSpans would react to taps alongside the new
                // spans.
                style.clearSpans();// should clear old spans
                for (URLSpan url : urls) {
                    AppealUrlSpan myURLSpan = new AppealUrlSpan();
                    // Each new span covers exactly the range of the link it replaces, read from
                    // the original text.
                    style.setSpan(myURLSpan, sp.getSpanStart(url),
                            sp.getSpanEnd(url),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                mTvAppeal.setText(style);
            }
        }
    }

    private void initData(){
        mUserInfo = UserCacheSupport.get(this);
        // Covers a missing cache and a null or empty phone list; in those cases mPhone stays null
        // and the row keeps its layout text.
        if(mUserInfo != null && mUserInfo.getPhones() != null && mUserInfo.getPhones().size() > 0) {
            mPhone = mUserInfo.getPhones().get(0);
            mTvCurrentPhone.setText(ProfileUtils.hidePhone(mPhone));
        }
    }

    /**
     * startTime is the time of the last successful send, or 0 after a failed or quit send;
     * TIME_LIMT is the one-minute lock.
     */
    private long startTime;
    private final long TIME_LIMT = 60*1000;
    private void startTimer() {
        // Clears the code typed for an earlier send; the form is already inflated here, because
        // the trigger that leads to this call lives inside it.
        mEtVCode.setText("");
        startTime = System.currentTimeMillis();
        updateButtonState();
    }

    Handler timeHandler = new Handler();
    Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            updateButtonState();
        }
    };

    private void updateButtonState() {
        if(!isFinishing()) {
            // Remaining lock time: a tick 59500 ms after the send leaves 500 ms, shown as 0
            // seconds, and the next tick half a second later re-enables the trigger.
            long timeGap = TIME_LIMT + startTime - System.currentTimeMillis();
            if (timeGap > 0) {
                mTvVCodeTriggle.setEnabled(false);
                mTvVCodeTriggle.setText(getString(R.string.vcode_sended_countdown, String.valueOf(timeGap / 1000)));
                // Ticks every 500 ms until the remaining time reaches zero or below.
                timeHandler.postDelayed(timeRunnable, 500);
            } else {
                mTvVCodeTriggle.setEnabled(true);
                mTvVCodeTriggle.setText(R.string.vcode_get);
            }
        }
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View view) {
            switch (view.getId()) {
                case R.id.tv_vcode_triggle:
                    sendVerificationCodeByResetIdentifier();
                    break;
                case R.id.btn_confirm:
                    verifyResetIdentifierCode();
                    break;
                case R.id.btn_change:
                    showEditView();
                    break;
            }
        }
    };

    private void sendVerificationCodeByResetIdentifier(){
        SendVerificationCodeByResetIdentifierCommand cmd = new SendVerificationCodeByResetIdentifierCommand();
        // No fields are set on the send command here; the new-phone screen sets the identifier and
        // region instead.
        SendVerificationCodeByResetIdentifierRequest request = new SendVerificationCodeByResetIdentifierRequest(this, cmd);
        request.setId(REST_SEND_VERIFICATION_CODE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void verifyResetIdentifierCode(){
        String vcode = mEtVCode.getText().toString();
        VerifyResetIdentifierCodeCommand cmd = new VerifyResetIdentifierCodeCommand();
        // Only the typed code is sent.
        cmd.setVerificationCode(vcode);
        VerifyResetIdentifierCodeRequest request = new VerifyResetIdentifierCodeRequest(this, cmd);
        request.setId(REST_VERIFY_RESET_IDENTIFIER_CODE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_SEND_VERIFICATION_CODE:
                // The lock starts only once the send succeeds.
                startTimer();
                ToastManager.show(this, R.string.vcode_has_sended);
                break;
            case REST_VERIFY_RESET_IDENTIFIER_CODE:
                // The new-phone step is started before this screen finishes, so the user goes
                // straight on to it.
                VerifyNewPhoneForChangeActivity.actionActivity(this);
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()) {
            case REST_SEND_VERIFICATION_CODE:
                // With startTime 0 the remaining time is negative, so the trigger is re-enabled
                // for another try.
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
                showProgress();
                break;
            case DONE:
                hideProgress();
                break;
            case QUIT:
                // A quit request hides progress and, for a send, unlocks the trigger the way an
                // error does.
                hideProgress();
                switch (request.getId()) {
                    case REST_SEND_VERIFICATION_CODE:
                        startTime = 0;
                        updateButtonState();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void showEditView(){
        // Repeated taps reuse the already inflated form, since initEditView inflates only once;
        // the fade still runs each time.
        initEditView();

        // Fades the current-phone row from full to no opacity over 200 ms; the row is set GONE
        // only when the fade ends, which leaves its space to the form.
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayoutCurrentPhone.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLayoutCurrentPhone.startAnimation(animation);
    }

    // Link span that opens the appeal page without underline
    private class AppealUrlSpan extends ClickableSpan {
        public AppealUrlSpan(){
        }

        @Override
        public void onClick(View widget) {
            // Starts the appeal screen with request code 0, which onActivityResult turns into
            // finishing this screen on OK.
            CreateResetIdentifierAppealActivity.actionActivityForResult(VerifyOldPhoneForChangeActivity.this, 0);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // After the base class applies its defaults, the link is drawn in the app's link color
            // with no underline.
            ds.setColor(ContextCompat.getColor(VerifyOldPhoneForChangeActivity.this, R.color.sdk_color_link));
            ds.setUnderlineText(false);
        }
    }
}
