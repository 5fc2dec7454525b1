/*
 * Collects the old and new phone numbers, a name, an email and an optional remark for an appeal to
 * rebind the account's phone number, and submits them as a CreateResetIdentifierAppealCommand.
 * Text watchers keep the fields cached in member strings and enable the confirm button only while
 * old phone, new phone, name and email are all non-empty. Confirm validates both phones and the
 * email, sends the request with this activity as callback, and on success shows a toast, sets
 * RESULT_OK and finishes. The region pickers sit in hidden layouts, so the region fields stay null
 * unless a picker result arrives. Leaving with any text entered asks for confirmation first.
 */
package com.taltevo.android.user.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.user.CreateResetIdentifierAppealRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.LoginUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.user.account.ChoiceCountryAndRegionActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.RegionCodeDTO;
import com.taltevo.rest.user.CreateResetIdentifierAppealCommand;

/**
 * 提交换绑手机号申诉页面
 */

public class CreateResetIdentifierAppealActivity extends BaseFragmentActivity implements RestCallback {

    private TextView mTvOldRegionCode;
    private EditText mEtOldPhone;
    private TextView mTvNewRegionCode;
    private EditText mEtNewPhone;
    private EditText mEtName;
    private EditText mEtEmail;
    private EditText mEtRemark;
    private TextView mTvRemarkTextLimit;
    private Button mBtnConfirm;

    private View mLayoutOldRegionCode;
    private View mLayoutNewRegionCode;

    private RegionCodeDTO mOldRegionCode;
    private RegionCodeDTO mNewRegionCode;
    private String mOldPhone;
    private String mNewPhone;
    private String mName;
    private String mEmail;
    private String mRemark;

    /**
     * Starts the appeal screen for a result; the caller gets RESULT_OK only from onRestComplete.
     */
    public static void actionActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, CreateResetIdentifierAppealActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_reset_identifier_appeal);
        initViews();
        initListeners();
    }

    /**
     * Request codes for the region picker: 1 sets the old number's region and 2 the new number's.
     */
    private final int REQUEST_CODE_REGION = 1;
    private final int REQUEST_CODE_NEW_REGION = 2;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_REGION:
                if (data != null && resultCode == RESULT_OK) {
                    String regionJson = data.getStringExtra("region_json");
                    mOldRegionCode = GsonHelper.fromJson(regionJson, RegionCodeDTO.class);
                    mTvOldRegionCode.setText(mOldRegionCode.getRegionCode());
                }
                break;
            case REQUEST_CODE_NEW_REGION:
                if (data != null && resultCode == RESULT_OK) {
                    String regionJson = data.getStringExtra("region_json");
                    mNewRegionCode = GsonHelper.fromJson(regionJson, RegionCodeDTO.class);
                    mTvNewRegionCode.setText(mNewRegionCode.getRegionCode());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handle;
        switch (item.getItemId()) {
            // The toolbar home item routes through onBackPressed so it gets the same unsaved-input
            // prompt as the back key.
            case android.R.id.home:
                onBackPressed();
                handle = true;
                break;
            default:
                handle = super.onOptionsItemMildSelected(item);
                break;
        }
        return handle;
    }

    @Override
    public void onBackPressed() {
        // Finishes at once only when all five fields, remark included, are empty. Otherwise the
        // dialog's confirm button discards the input and cancel keeps the user on the screen.
        if (isInputEmpty()) {
            finish();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.change_phone_appeal_leave)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
    }

    private void initViews() {
        setTitle(R.string.change_phone_page_title_appeal);
        setSupportHomeButtonFinish(false);
        mLayoutOldRegionCode = findViewById(R.id.layout_old_regioncode);
        mLayoutOldRegionCode.setVisibility(View.GONE); //隐藏地区选项
        mLayoutNewRegionCode = findViewById(R.id.layout_new_regioncode);
        mLayoutNewRegionCode.setVisibility(View.GONE); //隐藏地区选项
        mTvOldRegionCode = (TextView) findViewById(R.id.tv_old_regioncode);
        mTvNewRegionCode = (TextView) findViewById(R.id.tv_new_regioncode);
        mEtOldPhone = (EditText) findViewById(R.id.et_old_phone);
        mEtNewPhone = (EditText) findViewById(R.id.et_new_phone);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mEtRemark = (EditText) findViewById(R.id.et_remark);
        mTvRemarkTextLimit = (TextView) findViewById(R.id.tv_remark_text_limit);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
    }

    private void initListeners() {
        mEtOldPhone.addTextChangedListener(mTextWatcher);
        mEtNewPhone.addTextChangedListener(mTextWatcher);
        mEtName.addTextChangedListener(mTextWatcher);
        mEtEmail.addTextChangedListener(mTextWatcher);
        // The remark gets its own watcher because it is optional: it only updates the length
        // counter and never affects the confirm button.
        mEtRemark.addTextChangedListener(mRemarkTextWatcher);
        // Clicks on the region labels open the picker, but initViews hid the layouts that hold
        // them.
        mTvOldRegionCode.setOnClickListener(mMildClickListener);
        mTvNewRegionCode.setOnClickListener(mMildClickListener);
        mBtnConfirm.setOnClickListener(mMildClickListener);
    }

    private TextWatcher mRemarkTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the current length against a fixed 100; for example, 37 typed characters fill
            // the format with 37 and 100.
            mTvRemarkTextLimit.setText(getString(R.string.formater_text_limit, String.valueOf(s.toString().length()), "100"));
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
            getInput();
            boolean confirmButtonEnable = true;
            // Each &= clears the flag when that field is empty, so all four must be filled; a
            // blank email alone disables the button.
            confirmButtonEnable &= !Utils.isNullString(mOldPhone);
            confirmButtonEnable &= !Utils.isNullString(mNewPhone);
            confirmButtonEnable &= !Utils.isNullString(mName);
            confirmButtonEnable &= !Utils.isNullString(mEmail);
            mBtnConfirm.setEnabled(confirmButtonEnable);
        }
    };

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    // The enabled button only means the fields are non-empty; formats are checked
                    // here before anything is sent.
                    if (checkInput()) {
                        createAppeal();
                    }
                    break;
                case R.id.tv_old_regioncode:
                    ChoiceCountryAndRegionActivity.actionActivityForResult(CreateResetIdentifierAppealActivity.this, REQUEST_CODE_REGION);
                    break;
                case R.id.tv_new_regioncode:
                    ChoiceCountryAndRegionActivity.actionActivityForResult(CreateResetIdentifierAppealActivity.this, REQUEST_CODE_NEW_REGION);
                    break;
            }
        }
    };

    /**
     * Copies all five fields into the member strings; the watcher, isInputEmpty and createAppeal
     * each call it before reading them.
     */
    private void getInput() {
        mOldPhone = mEtOldPhone.getText().toString();
        mNewPhone = mEtNewPhone.getText().toString();
        mName = mEtName.getText().toString();
        mEmail = mEtEmail.getText().toString();
        mRemark = mEtRemark.getText().toString();
    }

    private boolean isInputEmpty(){
        getInput();
        return Utils.isNullString(mOldPhone)
                && Utils.isNullString(mNewPhone)
                && Utils.isNullString(mName)
                && Utils.isNullString(mEmail)
                && Utils.isNullString(mRemark);
    }

    /**
     * Checks the old phone, then the new phone, then the cached mEmail. Because && stops at the
     * first phone that fails, the new phone is skipped when the old one fails. The email toast
     * appears only when both phones pass.
     */
    private boolean checkInput() {
        boolean check = false;
        if (LoginUtils.checkPhone(mEtOldPhone)
                && LoginUtils.checkPhone(mEtNewPhone)) {
            if (!ValidatorUtil.isEmail(mEmail)) {
                ToastManager.showToastShort(this, R.string.info_editor_email_error);
            } else {
                check = true;
            }
        }
        return check;
    }

    /**
     * Re-reads the fields so the command carries the current text. Each region is the picker
     * result, or null when no region was chosen, passed through LoginUtils.getRegionCode.
     */
    private void createAppeal() {
        getInput();
        CreateResetIdentifierAppealCommand cmd = new CreateResetIdentifierAppealCommand();
        cmd.setOldIdentifier(mOldPhone);
        cmd.setOldRegionCode(LoginUtils.getRegionCode(mOldRegionCode));
        cmd.setNewIdentifier(mNewPhone);
        cmd.setNewRegionCode(LoginUtils.getRegionCode(mNewRegionCode));
        cmd.setName(mName);
        cmd.setEmail(mEmail);
        cmd.setRemarks(mRemark);

        CreateResetIdentifierAppealRequest request = new CreateResetIdentifierAppealRequest(this, cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        ToastManager.show(this, R.string.change_phone_appeal_create_success);
        setResult(RESULT_OK);
        finish();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String restErrorDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
        // Progress shows while the request runs and hides on QUIT or DONE; other states leave it
        // as it is.
        switch (restState) {
            case RUNNING:
                showProgress();
                break;
            case QUIT:
            case DONE:
                hideProgress();
                break;
            default:
                break;
        }
    }

}
