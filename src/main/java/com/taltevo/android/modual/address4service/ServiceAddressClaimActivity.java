/*
 * Screen where the user enters a service address: a region chosen through RegionActivity, a
 * street, a contact name and a mobile number. Tapping the region row starts the picker, and its
 * result fills mRegionId, mRegionName and the region label. The save menu item checks the fields
 * in a fixed order, stops at the first failure with a toast, and otherwise calls sync. sync posts
 * a CreateServiceAddressCommand and finishes with RESULT_OK on a 200 response. Back and the home
 * item both pass through a confirmation dialog before the screen closes.
 */
package com.taltevo.android.modual.address4service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.region.RegionActivity;
import com.taltevo.android.rest.address.CreateServiceAddressRequest;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.CreateServiceAddressCommand;
import com.taltevo.rest.techpark.company.ContactType;

public class ServiceAddressClaimActivity extends BaseFragmentActivity {

    /**
     * Request code passed to RegionActivity and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_REGION = 1; // 选择城市

    private LinearLayout mLayoutRegion;
    private TextView mTvRegion;
    private CleanableEditText mEtAddress;
    private CleanableEditText mEtName;
    private CleanableEditText mEtCellPhone;

    /**
     * Null until a region is picked, and the save check uses that to demand a city; the name
     * starts empty and is replaced by the picker's result.
     */
    private Long mRegionId = null;
    private String mRegionName = "";

    /**
     * Starts the screen for a result under the caller's request code; the caller receives
     * RESULT_OK both after a successful save and after confirming the give-up dialog.
     */
    public static void actionForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ServiceAddressClaimActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_address_claim);
        // The home item is handled in onOptionsItemMildSelected, which sends it to the give-up
        // dialog in onBackPressed.
        setSupportHomeButtonFinish(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Views are looked up here, after onCreate has set the content view.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {

        // Failed checks below return true, except the phone format check, which returns false; a
        // passing save also returns true.
        boolean superResult = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_action_save) {
            // Checks run in the order region, street, name, phone presence, phone format, and only
            // the first failing one shows its toast.
            if (mRegionName == null || mRegionId == null) {
                ToastManager.showToastShort(this, R.string.add_addr_hint_no_city);
                return superResult;
            }

            // Only emptiness is tested here, so a street holding only spaces passes.
            if (TextUtils.isEmpty(mEtAddress.getText())) {
                ToastManager.showToastShort(this, R.string.add_addr_hint_detail_street);
                return superResult;
            }

            // Besides being non-empty, the name's trimmed text must also pass Utils.isNullString,
            // so the trimmed value is tested as well as the raw one.
            if (TextUtils.isEmpty(mEtName.getText()) || Utils.isNullString(mEtName.getText().toString().trim())) {
                ToastManager.showToastShort(this, R.string.add_addr_hint_name);
                return superResult;
            }

            if (TextUtils.isEmpty(mEtCellPhone.getText())) {
                ToastManager.showToastShort(this, R.string.add_addr_hint_cellphone);
                return superResult;
            }

            // The format is checked only after presence, so an empty field gets the missing-phone
            // toast rather than the format one.
            if (!ValidatorUtil.isPhoneNumber(mEtCellPhone.getText().toString())) {
                ToastManager.showToastShort(this, R.string.toast_sign_in_correct_phone);
                return false;
            }

            SmileyUtils.hideSoftInput(this, mEtAddress);
            sync();

        } else {
            superResult = super.onOptionsItemMildSelected(item);
        }
        return superResult;
    }

    private void initViews() {
        mLayoutRegion = (LinearLayout) findViewById(R.id.layout_city);
        mTvRegion = (TextView) findViewById(R.id.tv_city);
        mEtAddress = (CleanableEditText) findViewById(R.id.et_address);
        mEtName = (CleanableEditText) findViewById(R.id.et_name);
        mEtCellPhone = (CleanableEditText) findViewById(R.id.et_cellphone);

        // Only the region row gets a click listener; the text fields are edited directly.
        mLayoutRegion.setOnClickListener(mMildClickListener);
        // 禁止EditText自动获取焦点
        mLayoutRegion.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving any earlier region in place.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CODE_REGION:
                if (data != null) {
                    // Bundle.getLong yields 0 when the extra is absent, so mRegionId becomes
                    // non-null even then; getString yields null in that case, which the save check
                    // rejects.
                    mRegionId = data.getExtras().getLong("region_id");
                    mRegionName = data.getExtras().getString("region_name");
                    // The street is cleared so that a street typed for an earlier region is not
                    // sent with the new one.
                    mEtAddress.setText("");
                    update();
                }
                break;
        }
    }

    /**
     * Only the region row is registered with this listener, so only R.id.layout_city is handled.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {

        @Override
        public void onMildClick(View v) {

            if (v.getId() == R.id.layout_city) {
                needCity();
            }
        }
    };

    private void needCity() {
        RegionActivity.request(this, REQUEST_CODE_REGION);
    }

    /**
     * Leaves the label unchanged when the picker returned no name.
     */
    private void update() {
        if (null != mRegionName) {
            mTvRegion.setText(mRegionName);
        }
    }

    /**
     * Reads all values from the views at call time, so the checks in onOptionsItemMildSelected
     * must pass first.
     */
    private void sync() {
        // 网络请求
        CreateServiceAddressCommand cmd = new CreateServiceAddressCommand();
        cmd.setRegionId(mRegionId);
        // The sent address is the region label followed directly by the street, with no separator;
        // e.g. region "Nanshan" and street "1 Park Road" give "Nanshan1 Park Road".
        cmd.setAddress(mTvRegion.getText().toString() + mEtAddress.getText().toString());
        // The phone text is sent as the contact token, together with the mobile contact type code.
        cmd.setContactType(ContactType.MOBILE.getCode());
        cmd.setContactToken(mEtCellPhone.getText().toString());
        cmd.setContactName(mEtName.getText().toString());
        CreateServiceAddressRequest request = new CreateServiceAddressRequest(this, cmd);
        executeRequest(request.call());
        request.setRestCallback(new RestCallback() {

            @Override
            public void onRestStateChanged(RestRequestBase restRequest, RestRequestBase.RestState restState) {
            }

            @Override
            public boolean onRestError(RestRequestBase restRequestBase, int errCode, String errDesc) {
                return false;
            }

            // Handles the response only when both arguments are non-null, returning true. A 200
            // error code counts as success; any other code shows the server's error description
            // and keeps the screen open.
            @Override
            public boolean onRestComplete(RestRequestBase restRequestBase,
                    RestResponseBase restResponseBase) {

                if (restRequestBase != null && restResponseBase != null) {
                    if (200 == restResponseBase.getErrorCode()) {
                        // 网络数据提交成功
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                        // Passing 0 and 0 closes the screen without an exit animation.
                        overridePendingTransition(0, 0);
                    } else {
                        ToastManager.showToastShort(ServiceAddressClaimActivity.this, restResponseBase.getErrorDescription());
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.prompt_dialog_title)
                .setMessage(R.string.dialog_service_addr_give_up_edit)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                    // Cancel does nothing beyond the dialog's own dismissal, so the form stays as
                    // it was.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SmileyUtils.hideSoftInput(ServiceAddressClaimActivity.this, mEtAddress);
                        // Confirming reports RESULT_OK with no data Intent, while a successful
                        // save passes an empty Intent.
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }).create();
        dialog.show();
    }
}
