/*
 * Hosts the settlement application: it picks a form fragment from the apply type in its launch
 * extras, sends that form's command as an ApplyEntryRequest, and acts on the reply. actionActivity
 * packs the apply type, source type, source id, category and extra JSON into the extras.
 * parseArguments then passes the same bundle on as the fragment's arguments. Fragments call
 * request. As the RestCallback, the activity shows progress while the request runs, and on
 * completion either closes or offers to open the returned URL.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.settle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.router.Router;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.ApplyEntryRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.techpark.expansion.ApplyEntryApplyType;
import com.taltevo.rest.techpark.expansion.ApplyEntryResponse;
import com.taltevo.rest.techpark.expansion.ApplyEntrySourceType;
import com.taltevo.rest.techpark.expansion.EnterpriseApplyEntryCommand;
import com.taltevo.rest.techpark.expansion.EntryApplyEntryRestResponse;

public class SettleApplyActivity extends BaseFragmentActivity implements RestCallback {
    /**
     * Argument keys shared with the fragments, which read these same names from their arguments.
     */
    public static final String KEY_APPLY_TYPE = "key_apply_type";
    public static final String KEY_SOURCE_TYPE = "key_source_type";
    public static final String KEY_SOURCE_ID = "key_source_id";
    public static final String KEY_CATEGORY_ID = "key_category_id";
    public static final String EXTRA_DATA = "extra_data";

    /**
     * Launch extras, kept so that the chosen fragment receives them as its arguments.
     */
    private Bundle bundle;
    private SettleApplyBaseFragment fragment;

    public static void actionActivity(Context context, ApplyEntryApplyType applyType, ApplyEntrySourceType sourceType, long sourceId,Long category) {
        // Overload without extra data: EXTRA_DATA is stored as null, so the fragments parse no
        // DTO.
        actionActivity(context, applyType, sourceType, sourceId,category, null);
    }

    public static void actionActivity(Context context, ApplyEntryApplyType applyType, ApplyEntrySourceType sourceType, long sourceId,Long categoryId, String extraData) {
        Intent intent = new Intent(context, SettleApplyActivity.class);
        Bundle bundle = new Bundle();
        // Enums are stored as their codes: a byte for the apply type and a string for the source
        // type.
        bundle.putByte(KEY_APPLY_TYPE, applyType.getCode());
        bundle.putString(KEY_SOURCE_TYPE, sourceType.getCode());
        bundle.putLong(KEY_SOURCE_ID, sourceId);
        // categoryId may be null and is stored as it is through putSerializable.
        bundle.putSerializable(KEY_CATEGORY_ID,categoryId);
        bundle.putString(EXTRA_DATA, extraData);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parseArguments();
    }

    @SuppressWarnings("WrongConstant")
    private void parseArguments() {
        bundle = getIntent().getExtras();
        // A missing apply type byte falls back to APPLY's code before it is mapped back to the
        // enum.
        ApplyEntryApplyType applyType = ApplyEntryApplyType.fromType(bundle.getByte(KEY_APPLY_TYPE, ApplyEntryApplyType.APPLY.getCode()));
        // APPLY and MAKER_ZONE share the entry form. EXPANSION opens the viewing booking form, and
        // RENEW opens the renewal form.
        switch (applyType) { // 入驻类型
            case APPLY:
                settleApplyIn();
                break;
            case EXPANSION:
                settleApplyExpand();
                break;
            case RENEW:
                settleApplyRelet();
                break;
            case MAKER_ZONE:
                settleApplyIn();
                break;
        }
    }

    /**
     * 园区入驻(招租 && 联系管理员)
     */
    private void settleApplyIn() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String fragmentName = SettleApplyInFragment.class.getName();
        // The kept bundle becomes the new fragment's arguments, and the fragment is stored so the
        // activity holds the current form.
        fragment = (SettleApplyBaseFragment) Fragment.instantiate(SettleApplyActivity.this, fragmentName, bundle);
        // Replaces whatever fills the content view and tags the fragment with its class name.
        ft.replace(android.R.id.content, fragment, fragmentName);
        // commitAllowingStateLoss commits even after the activity state has been saved, but the
        // change may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * 园区扩张(预约看房)
     */
    private void settleApplyExpand() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String fragmentName = BookingHouseFragment.class.getName();
        fragment = (SettleApplyBaseFragment) Fragment.instantiate(SettleApplyActivity.this, fragmentName, bundle);
        ft.replace(android.R.id.content, fragment, fragmentName);
        ft.commitAllowingStateLoss();
    }

    /**
     * 园区续租(合同续期)
     */
    private void settleApplyRelet() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String fragmentName = SettleApplyReletFragment.class.getName();
        fragment = (SettleApplyBaseFragment) Fragment.instantiate(SettleApplyActivity.this, fragmentName, bundle);
        ft.replace(android.R.id.content, fragment, fragmentName);
        ft.commitAllowingStateLoss();
    }

    public void request(EnterpriseApplyEntryCommand cmd) {
        // A null command is ignored and no request is made.
        if (cmd == null) {
            return;
        }
        ApplyEntryRequest request = new ApplyEntryRequest(this, cmd);
        // This activity receives the completion, error and state change callbacks for the request.
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        final ApplyEntryResponse resp = ((EntryApplyEntryRestResponse) response).getResponse();
        // With no response, or an empty URL, the activity simply closes. Otherwise a dialog lets
        // the user close or open the URL.
        if (resp == null || Utils.isNullString(resp.getUrl())) {
            finish();
            return true;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).
                setMessage(R.string.enterprise_settle_alert_sucess_message).
                setNegativeButton(R.string.enterprise_settle_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton(R.string.enterprise_settle_go_to, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = resp.getUrl();
                        // Opens the returned URL through Router before finishing.
                        Router.open(SettleApplyActivity.this, url);
                        finish();
                    }
                }).create();
        // A tap outside does not dismiss the dialog. Back cancels it, and cancelling also
        // finishes, so every way out of the dialog ends the activity.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        alertDialog.show();

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // No error handling happens here; false is returned.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Progress shows while the request is RUNNING and hides on QUIT or DONE; any other state
        // changes nothing.
        switch (state) {
            case RUNNING:
                showProgress();
                break;
            case QUIT:
            case DONE:
                hideProgress();
                break;
        }
    }
}
