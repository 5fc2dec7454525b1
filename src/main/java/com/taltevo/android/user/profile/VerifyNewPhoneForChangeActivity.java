/*
 * Second step of changing the account phone: the user types a new phone number, requests a
 * verification code for it, and confirms with that code. Clicks go through one MildClickListener.
 * The send and verify requests both report back to this activity as their RestCallback, and their
 * request ids tell them apart. A Handler-driven countdown locks the code trigger for a minute
 * after each successful send. When verification succeeds, the new phone is saved to local
 * preferences and spliced into the cached UserInfo, a UserPhoneChangedEvent is posted and the
 * screen closes, while back and the home arrow leave only after a confirmation dialog.
 */
package com.taltevo.android.user.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.events.user.UserPhoneChangedEvent;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.SendVerificationCodeByResetIdentifierRequest;
import com.taltevo.android.rest.user.VerifyResetIdentifierCodeRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.LoginUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.ChoiceCountryAndRegionActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.RegionCodeDTO;
import com.taltevo.rest.user.SendVerificationCodeByResetIdentifierCommand;
import com.taltevo.rest.user.UserInfo;
import com.taltevo.rest.user.VerifyResetIdentifierCodeCommand;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VerifyNewPhoneForChangeActivity extends BaseFragmentActivity implements RestCallback {
    /**
     * Request code for the region picker; onActivityResult matches it to read the chosen region
     * back.
     */
    private final int REQUEST_CODE_REGION = 1;
    private View mLayoutRegionCode;
    private TextView mTvRegionCode;
    private EditText mEtPhone;
    private TextView mTvVCodeTriggle;
    private EditText mEtVCode;
    private Button mBtnConfirm;

    /**
     * Region picked in ChoiceCountryAndRegionActivity; it stays null until a pick comes back, and
     * LoginUtils.getRegionCode turns it into the code sent with the request and stored after
     * success.
     */
    private RegionCodeDTO mRegionCode;
    /**
     * Set from the phone field by checkInput on each confirm tap; used as the new phone only when
     * mCodePhone is still null.
     */
    private String mNewPhone;
    private UserInfo mUserInfo;
    /**
     * Account read from local preferences when the screen starts; this is the entry removed from
     * the cached phone list after success.
     */
    private String mOldPhone;
    /**
     * Phone typed at the moment the code was requested; copied into mCodePhone only once the send
     * succeeds, so a failed send leaves the previous mCodePhone in place.
     */
    private String mRequestedPhone;
    /**
     * Phone that the last successfully sent code went to; null until the first send succeeds.
     */
    private String mCodePhone;

    /**
     * Request ids that let the shared RestCallback methods tell the send response from the verify
     * response.
     */
    private final int REST_SEND_VERIFICATION_CODE = 1;
    private final int REST_VERIFY_RESET_IDENTIFIER_CODE = 2;

    /**
     * Starts this screen with no extras; what it needs is read from local preferences and the user
     * cache in initData.
     */
    public static void actionActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, VerifyNewPhoneForChangeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_verify_new_phone_for_change);

        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so the runnable does not run against this activity
        // after it is destroyed.
        timeHandler.removeCallbacks(timeRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the leave confirmation instead of closing at once.
        onBack();
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow gets the same leave confirmation as the back key.
            case android.R.id.home:
                onBack();
                return true;
            default:
                return super.onOptionsItemMildSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_REGION:
                // A cancelled pick or a missing result leaves mRegionCode and the shown code
                // unchanged.
                if (data != null && resultCode == RESULT_OK) {
                    String json = data.getStringExtra("region_json");
                    // The picker returns the region as JSON under region_json, which is parsed
                    // back into a RegionCodeDTO.
                    mRegionCode = GsonHelper.fromJson(json, RegionCodeDTO.class);
                    mTvRegionCode.setText(mRegionCode.getRegionCode());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void initViews() {
        setTitle(R.string.change_phone_page_title);
        setSupportHomeButtonFinish(false);
        mLayoutRegionCode = findViewById(R.id.layout_region_code);
        // With this row hidden, the region picker cannot be reached from the layout as first
        // shown, and mRegionCode keeps its initial null.
        mLayoutRegionCode.setVisibility(View.GONE);
        mTvRegionCode = (TextView) findViewById(R.id.tv_regioncode);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mTvVCodeTriggle = (TextView) findViewById(R.id.tv_vcode_triggle);
        mEtVCode = (EditText) findViewById(R.id.et_vcode);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
    }

    private void initListeners() {
        mTvRegionCode.setOnClickListener(mMildClickListener);
        mTvVCodeTriggle.setOnClickListener(mMildClickListener);
        mBtnConfirm.setOnClickListener(mMildClickListener);
        mEtPhone.addTextChangedListener(mTextWatcher);
        mEtVCode.addTextChangedListener(mTextWatcher);
    }

    private void initData(){
        // Read before any change, so mOldPhone still holds the account phone when the cache is
        // updated after success.
        mOldPhone = LocalPreferences.getAccount(this);
        // May be null; the success handler then skips the cache update but still saves preferences
        // and posts the event.
        mUserInfo = UserCacheSupport.get(this);
    }

    private void onBack(){
        // Cancel only dismisses the dialog; only the positive button finishes the activity.
        new AlertDialog.Builder(this).setMessage(R.string.change_phone_dialog_message_leave).setNegativeButton(R.string.button_cancel, null).setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * startTime is the millisecond time of the last successful send, or 0 after a failed or quit
     * send; TIME_LIMT is the one-minute lock; mVcodeTimeGap keeps the remaining time from the
     * latest updateButtonState.
     */
    private long startTime;
    private final long TIME_LIMT = 60*1000;
    private long mVcodeTimeGap;
    private void startTimer() {
        // Clears any code typed for an earlier send before the countdown starts.
        mEtVCode.setText("");
        startTime = System.currentTimeMillis();
        updateButtonState();
    }

    /**
     * Created on the main thread during activity construction, so its ticks run on the UI thread
     * and may touch the views.
     */
    Handler timeHandler = new Handler();
    Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick recomputes the trigger state and, while time remains, posts itself again.
            updateButtonState();
        }
    };

    private void updateButtonState() {
        // Once the activity is finishing nothing is updated or re-posted, which ends the tick
        // chain.
        if(!isFinishing()) {
            // Remaining lock time in ms: a send at T and a tick at T+15300 give 60000 - 15300 =
            // 44700, shown as 44 seconds. With startTime 0 the value is far below zero, so the
            // trigger is enabled at once.
            mVcodeTimeGap = TIME_LIMT + startTime - System.currentTimeMillis();
            if (mVcodeTimeGap > 0) {
                mTvVCodeTriggle.setEnabled(false);
                mTvVCodeTriggle.setText(getString(R.string.vcode_sended_countdown, String.valueOf(mVcodeTimeGap / 1000)));
                // Re-checks twice a second so the whole seconds shown stay current; the chain
                // stops on the first tick with no time left.
                timeHandler.postDelayed(timeRunnable, 500);
            } else {
                mTvVCodeTriggle.setEnabled(true);
                mTvVCodeTriggle.setText(R.string.vcode_get);
            }
        }
    }

    private boolean checkInput(){
        mNewPhone = mEtPhone.getText().toString();
        // LoginUtils.checkPhone judges the field itself; on false this returns without looking at
        // the code.
        if(! LoginUtils.checkPhone(mEtPhone)){
            return false;
        }
        String vcode = mEtVCode.getText().toString();
        // An empty code shows a toast and blocks the verify request.
        if(Utils.isNullString(vcode)){
            ToastManager.show(this, R.string.sign_up_no_vcode);
            return false;
        }
        return true;
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View view) {
            // Handles the three clickable views; any other id falls through with no action.
            switch (view.getId()) {
                case R.id.tv_vcode_triggle:
                    sendVerificationCodeByResetIdentifier();
                    break;
                case R.id.btn_confirm:
                    if(checkInput()){
                        verifyResetIdentifierCode();
                    }
                    break;
                case R.id.tv_regioncode:
                    // The chosen region comes back through onActivityResult under
                    // REQUEST_CODE_REGION.
                    ChoiceCountryAndRegionActivity.actionActivityForResult(VerifyNewPhoneForChangeActivity.this, REQUEST_CODE_REGION);
                    break;
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = mEtPhone.getText().toString();
            String vcode = mEtVCode.getText().toString();

            // The phone field steers the trigger only while mVcodeTimeGap is exactly 0, its
            // default before updateButtonState first runs; during a countdown, typing therefore
            // cannot re-enable it.
            if(mVcodeTimeGap == 0){
                mTvVCodeTriggle.setEnabled(!Utils.isNullString(phone));
            }

            // Confirm is enabled only when both fields are non-empty; the stricter checks run in
            // checkInput on tap.
            mBtnConfirm.setEnabled(!Utils.isNullString(phone) && !Utils.isNullString(vcode));
        }
    };

    private void sendVerificationCodeByResetIdentifier(){
        SendVerificationCodeByResetIdentifierCommand cmd = new SendVerificationCodeByResetIdentifierCommand();
        // Saved so the success callback can record which phone the code went to, even if the field
        // is edited while the request runs.
        mRequestedPhone = mEtPhone.getText().toString();
        cmd.setIdentifier(mRequestedPhone);
        cmd.setRegionCode(LoginUtils.getRegionCode(mRegionCode));
        SendVerificationCodeByResetIdentifierRequest request = new SendVerificationCodeByResetIdentifierRequest(this, cmd);
        request.setId(REST_SEND_VERIFICATION_CODE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void verifyResetIdentifierCode(){
        // The verify command carries only the code, not the phone.
        String vcode = mEtVCode.getText().toString();
        VerifyResetIdentifierCodeCommand cmd = new VerifyResetIdentifierCodeCommand();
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
                // The lock starts only after the send succeeds, so a failed send leaves the
                // trigger usable.
                ToastManager.show(this, R.string.vcode_has_sended);
                startTimer();
                mCodePhone = mRequestedPhone;
                break;
            case REST_VERIFY_RESET_IDENTIFIER_CODE:
                ToastManager.show(this, R.string.change_phone_bound_success);
                // mNewPhone is the phone the code was last sent to, or the typed phone if this
                // screen was recreated after the send. If it is empty, only the event and the
                // finish still happen.
                if (mCodePhone != null) {
                    mNewPhone = mCodePhone;
                }
                if(!Utils.isNullString((mNewPhone))){
                    // Remember the new phone as the last logon account
                    LocalPreferences.saveString(this, "pref_key_last_logon_account", mNewPhone);
                    // Stores the region code next to the account, from the same mRegionCode used
                    // in the send.
                    LocalPreferences.saveInt(this, "pref_key_last_logon_account_region", LoginUtils.getRegionCode(mRegionCode));
                    // Update the cached user info
                    if(mUserInfo != null && mUserInfo.getPhones() != null){
                        List<String> phones = mUserInfo.getPhones();

                        // Drop the old phone. Removes only the first entry equal to it, and a
                        // blank old phone matches nothing.
                        int oldIndex = Utils.isNullString(mOldPhone) ? -1 : phones.indexOf(mOldPhone);
                        // -1 means the old phone was blank or not in the list; then nothing is
                        // removed and the new phone is only put in front.
                        if(oldIndex >= 0){
                            phones.remove(oldIndex);
                        }

                        // Put the new phone first
                        phones.add(0, mNewPhone);
                        mUserInfo.setPhones(phones);

                        // Drop the old phone's region code and put the new one first
                        List<Integer> regionCodes = mUserInfo.getRegionCodes();
                        // A null list is replaced so the new region code can still be put first.
                        if(regionCodes == null){
                            regionCodes = new ArrayList<>();
                        }
                        // Region codes run parallel to phones by index, so the old phone's slot is
                        // removed and the new code goes to slot 0. For example, with the old phone
                        // at index 0, [86, 1] becomes [new, 1], and an empty or null list becomes
                        // [new].
                        if(oldIndex >= 0 && oldIndex < regionCodes.size()){
                            regionCodes.remove(oldIndex);
                        }
                        regionCodes.add(0, LoginUtils.getRegionCode(mRegionCode));
                        mUserInfo.setRegionCodes(regionCodes);

                        UserCacheSupport.update(this, mUserInfo);
                    }
                }
                // Posted in every success case, even when the new phone was empty or the cache
                // update was skipped.
                EventBus.getDefault().post(new UserPhoneChangedEvent());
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
                // Resets the lock: with startTime 0 the remaining time is negative, so
                // updateButtonState re-enables the trigger and shows the get-code text.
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
                // A progress indicator covers each request while it runs.
                showProgress();
                break;
            case DONE:
                hideProgress();
                break;
            case QUIT:
                // A quit request also hides progress, and for a send it unlocks the trigger the
                // same way an error does.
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
}
