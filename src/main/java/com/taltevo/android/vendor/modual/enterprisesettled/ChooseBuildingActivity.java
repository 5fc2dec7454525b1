/*
 * Lists the lease issuer's buildings for a category and opens ChooseApartmentActivity for the
 * tapped building. onCreate reads the category id, attaches the adapter and asks the handler for
 * the buildings, whose response reaches onRequestComplete through the handler's onComplete. When
 * the apartment screen returns RESULT_OK with the apartment request code, its intent is passed
 * unchanged to this screen's caller and both screens close.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.modual.enterprisesettled.adapter.ChooseBuildingAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.community.BuildingDTO;
import com.taltevo.rest.techpark.expansion.EntryListLeaseIssuerBuildingsRestResponse;
import com.taltevo.rest.techpark.expansion.ListLeaseIssuerBuildingsResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ChooseBuildingActivity extends BaseFragmentActivity {
    /**
     * Routes requests through the activity's executeRequest and responses to onRequestComplete;
     * state changes, progress and errors are not acted on here.
     */
    private EnterpriseSettledHandler mHandler = new EnterpriseSettledHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

        }

        @Override
        public void call(Request request) {
            ChooseBuildingActivity.this.executeRequest(request);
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
            ChooseBuildingActivity.this.onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }
    };

    private ListView mLvBuilding;

    /**
     * Shared with mAdapter and only appended to, each time followed by notifyDataSetChanged.
     */
    private List<BuildingDTO> mBuildings = new ArrayList<>();

    private ChooseBuildingAdapter mAdapter;

    private Long mCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_building);

        // A missing extra yields null, which is passed on to both the buildings request and the
        // apartment screen.
        mCategoryId = (Long) getIntent().getSerializableExtra(Constant.KEY_CATEGORY_ID);

        mLvBuilding = (ListView)findViewById(R.id.lv_building);
        mAdapter = new ChooseBuildingAdapter(mBuildings);
        mLvBuilding.setAdapter(mAdapter);
        mLvBuilding.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                BuildingDTO buildingDTO = (BuildingDTO) parent.getItemAtPosition(position);
                // The category id is carried forward with the tapped building's id for the
                // apartment request.
                ChooseApartmentActivity.actionActivity(ChooseBuildingActivity.this, buildingDTO.getId(), mCategoryId);
            }
        });

        mHandler.listBuildings(mCategoryId);
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast expects the buildings-list response; buildings are appended only when the
        // returned list is non-empty.
        EntryListLeaseIssuerBuildingsRestResponse buildingsRestResponse = (EntryListLeaseIssuerBuildingsRestResponse) response;
        ListLeaseIssuerBuildingsResponse listLeaseIssuerBuildingsResponse = buildingsRestResponse.getResponse();
        if (CollectionUtils.isNotEmpty(listLeaseIssuerBuildingsResponse.getBuildings())) {
            mBuildings.addAll(listLeaseIssuerBuildingsResponse.getBuildings());
            mAdapter.notifyDataSetChanged();
        }
    }

    // Activity跳转
    public static void actionActivity(Context context, Long categoryId) {
        // The context must be an Activity for the cast below; this screen is started with request
        // code 1.
        Intent intent = new Intent(context, ChooseBuildingActivity.class);
        intent.putExtra(Constant.KEY_CATEGORY_ID, categoryId);

        ((Activity)context).startActivityForResult(intent, 1);
    }

    // 处理请求回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled apartment choice returns here and leaves the building list open for another
        // pick.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case Constant.CHOOSE_APARTMENT_REQUEST_CODE:
                // data already holds the apartment JSON set by ChooseApartmentActivity, so it is
                // forwarded unchanged.
                Intent intent = data;

                setResult(RESULT_OK, intent);

                finish();
                break;
        }
    }
}
