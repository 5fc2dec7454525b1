/*
 * Shows one rent listing decoded from the JSON extra. The user can call the contact or book a
 * viewing, and a lease issuer can also edit or remove the listing. onCreate parses the JSON, binds
 * the views and starts the issuer check through an EnterpriseSettledHandler whose requests run via
 * this activity's executeRequest. The options menu stays empty until that check answers true and
 * invalidateOptionsMenu rebuilds it. The raw JSON in mJson and the parsed mDTO are kept in step:
 * both are replaced together when an edit result arrives, and both feed the booking, edit and
 * removal paths.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.vendor.modual.enterprisesettled.settle.SettleApplyActivity;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.techpark.expansion.ApplyEntryApplyType;
import com.taltevo.rest.techpark.expansion.ApplyEntrySourceType;
import com.taltevo.rest.techpark.expansion.BuildingForRentDTO;
import com.taltevo.rest.techpark.expansion.CheckIsLeaseIssuerDTO;
import com.taltevo.rest.techpark.expansion.EntryCheckIsLeaseIssuerRestResponse;

/**
 * A leasable space: poster, place, area, rent, description and contact. Anyone can book a viewing;
 * a lease issuer can also edit or withdraw the listing.
 */
public class BuildingSpaceDetailActivity extends BaseFragmentActivity {
    /**
     * Extra keys; KEY_JSON is also the key read back from an edit result in onActivityResult.
     */
    private static final String KEY_JSON = "json";
    private static final String KEY_RENT_AMOUNT_FLAG = "rentAmountFlag";
    private static final String KEY_AREA_SEARCH_FLAG = "areaSearchFlag";
    /**
     * Only a result with this code and RESULT_OK replaces the shown listing in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT = 99;

    private String mJson;
    private BuildingForRentDTO mDTO;
    /**
     * Boxed so that a missing flag stays null; null hides the rent row and is passed on to the
     * edit screen as it is.
     */
    private Byte mRentAmountFlag;
    private Byte mAreaSearchFlag;
    /**
     * False until the issuer check answers; onCreateOptionsMenu reads it on each menu rebuild.
     */
    private boolean mIsLeaseIssuer;
    private EnterpriseSettledHandler mHandler;

    /**
     * Passing boxed Byte flags selects the Serializable overload of putExtra, so a null flag is
     * carried through and onCreate reads it back as null with getSerializableExtra.
     */
    public static void actionActivity(Context context, String json, Byte rentAmountFlag, Byte areaSearchFlag) {
        Intent intent = new Intent(context, BuildingSpaceDetailActivity.class);
        intent.putExtra(KEY_JSON, json);
        intent.putExtra(KEY_RENT_AMOUNT_FLAG, rentAmountFlag);
        intent.putExtra(KEY_AREA_SEARCH_FLAG, areaSearchFlag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_space_detail);
        mJson = getIntent().getStringExtra(KEY_JSON);
        mRentAmountFlag = (Byte) getIntent().getSerializableExtra(KEY_RENT_AMOUNT_FLAG);
        mAreaSearchFlag = (Byte) getIntent().getSerializableExtra(KEY_AREA_SEARCH_FLAG);
        mDTO = GsonHelper.fromJson(mJson, BuildingForRentDTO.class);
        // A listing that does not parse closes the screen before any view is bound, so the click
        // listeners and bindData can assume mDTO is set.
        if (mDTO == null) {
            finish();
            return;
        }
        bindData();
        findViewById(R.id.tv_phone).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                DeviceUtils.call(BuildingSpaceDetailActivity.this, mDTO.getContactPhone());
            }
        });
        findViewById(R.id.btn_booking).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Booking hands over the listing id, 0L and the raw JSON, so the apply screen
                // receives the listing as shown here.
                SettleApplyActivity.actionActivity(BuildingSpaceDetailActivity.this, ApplyEntryApplyType.EXPANSION,
                        ApplyEntrySourceType.FOR_RENT, mDTO.getId(), 0L, mJson);
            }
        });

        // The handler's requests run through this activity's executeRequest; state changes are
        // ignored, and onComplete branches on the request id.
        mHandler = new EnterpriseSettledHandler(this) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            }

            @Override
            public void call(Request request) {
                executeRequest(request);
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                switch (request.getId()) {
                    case 3:
                        CheckIsLeaseIssuerDTO dto = ((EntryCheckIsLeaseIssuerRestResponse) response).getResponse();
                        // The null checks treat a missing body or flag as not an issuer;
                        // invalidateOptionsMenu then rebuilds the menu so the edit and delete
                        // items appear or vanish.
                        mIsLeaseIssuer = dto != null && dto.getFlag() != null && dto.getFlag() == TrueOrFalseFlag.TRUE.getCode();
                        invalidateOptionsMenu();
                        break;
                    case 5:
                        // A completed request with id 5 is treated as a removal: local receivers
                        // of the refresh action get the old JSON with isEdit false and isRemove
                        // true, and then the screen closes.
                        Intent intent = new Intent(Constant.EH_LOCAL_ACTION_REFRESH_RENT_LIST);
                        intent.putExtra("json", mJson);
                        intent.putExtra("isEdit", false);
                        intent.putExtra("isRemove", true);
                        LocalBroadcastManager.getInstance(BuildingSpaceDetailActivity.this).sendBroadcast(intent);
                        finish();
                        break;
                }
            }
        };
        // Started once per creation; until it completes, the menu has no issuer items.
        mHandler.checkIsLeaseIssuer(0L);
    }

    /**
     * Fills every view from mDTO. It runs on creation and again after an edit result, so it sets
     * each view fully. A null apartment name is swapped for an empty string, so the formatted name
     * never reads null.
     */
    private void bindData() {
        setTitle(mDTO.getBuildingName());
        RequestManager.applyPortrait((NetworkImageView) findViewById(R.id.iv_poster), mDTO.getPosterUrl());
        ((TextView) findViewById(R.id.tv_name)).setText(getString(R.string.enterprise_settle_space_name, mDTO.getBuildingName(),
                mDTO.getApartmentName() == null ? "" : mDTO.getApartmentName()));
        ((TextView) findViewById(R.id.tv_area)).setText(mDTO.getRentAreas());
        TextView tvRent = (TextView) findViewById(R.id.tv_rent);
        // Rent shows only when the flag equals TRUE and an amount exists. For a null flag, any
        // other flag value or a null amount, the row is GONE. A null unit becomes an empty string.
        if (mRentAmountFlag != null && mRentAmountFlag == TrueOrFalseFlag.TRUE.getCode() && mDTO.getRentAmount() != null) {
            tvRent.setText(getString(R.string.enterprise_settle_rent_amount, mDTO.getRentAmount().toPlainString(),
                    mDTO.getUnit() == null ? "" : mDTO.getUnit()));
            tvRent.setVisibility(View.VISIBLE);
        } else {
            tvRent.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_description)).setText(mDTO.getDescription());
        ((TextView) findViewById(R.id.tv_contacts)).setText(mDTO.getContacts());
        ((TextView) findViewById(R.id.tv_phone)).setText(mDTO.getContactPhone());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Edit and delete are added only for the issuer; returning true still shows the menu,
        // which stays empty for everyone else.
        if (mIsLeaseIssuer) {
            menu.add(Menu.NONE, R.id.menu_lease_edit, Menu.NONE, R.string.enterprise_settle_edit);
            menu.add(Menu.NONE, R.id.menu_lease_delete, Menu.NONE, R.string.enterprise_settle_delete);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_lease_edit:
                // Passes both flags and the current JSON, so the editor starts from the listing as
                // now shown.
                PublishLeaseInfoActivity.actionActivity(this, mRentAmountFlag, mAreaSearchFlag, mJson);
                return true;
            case R.id.menu_lease_delete:
                // The screen closes only when the matching response reaches onComplete, not here.
                mHandler.deleteLeasePromotion(mDTO.getId());
                return true;
        }
        return super.onOptionsItemMildSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing intent, another request code or a cancel leaves the listing unchanged.
        if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK && data != null) {
            BuildingForRentDTO dto = GsonHelper.fromJson(data.getStringExtra(KEY_JSON), BuildingForRentDTO.class);
            // mJson is replaced only after the new JSON parses, so a bad result keeps both fields
            // on the old listing.
            if (dto != null) {
                mJson = data.getStringExtra(KEY_JSON);
                mDTO = dto;
                bindData();
            }
        }
    }
}
