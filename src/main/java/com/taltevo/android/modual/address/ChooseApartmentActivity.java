/*
 * Lets the user pick an apartment in a community building and returns its name to the caller as
 * the "apartmentName" extra. On creation it sends a keyword query through AuthHandler, using the
 * community id and building name from the launching intent. AuthHandler's state callbacks drive
 * the Progress overlay. Each edit of the search box then filters locally through
 * AuthApartmentCache with the handler's apartment api key, without a new network call. Both paths
 * refill mAptList, the list AptAdapter was built on, and the Progress retry callbacks resend the
 * original query with the current keyword.
 */
package com.taltevo.android.modual.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.AuthApartmentCache;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.modual.address.adapter.AptAdapter;
import com.taltevo.android.modual.auth.AuthHandler;
import com.taltevo.android.modual.auth.enterpriseauth2.EnterpriseAuthConstant;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.ApartmentDTO;
import com.taltevo.rest.address.ListApartmentsByKeywordRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ChooseApartmentActivity extends BaseFragmentActivity implements EnterpriseAuthConstant, Progress.Callback{

    private ListView mListView;

    private Long mCommunityId;
    private String mBuildingName;
    private String mKeyword;

    private CleanableEditText mEtSearch;

    private FrameLayout mRootContainer;
    private LinearLayout mContentContainer;
    private Progress mProgress;

    private AptAdapter mAptAdapter;

    private String mApartmentName;//选中的门牌名称

    /**
     * The handler sends requests through the activity's executeRequest and passes completed
     * responses to onRequestComplete. progressShow, progressHide and requestForResult do nothing,
     * because onStateChanged drives the overlay instead.
     */
    private AuthHandler mHandler = new AuthHandler(this){

        @Override
        public void call(Request request) {
            ChooseApartmentActivity.this.executeRequest(request);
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
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            switch (state){
                case RUNNING:
                    mProgress.loading();
                    break;
                case QUIT:
                    mProgress.networkblocked();
                    break;
                case DONE:
                    mProgress.loadingSuccess();
                    break;
            }
        }
    };
    private void onRequestComplete(RestRequestBase request, RestResponseBase response){

        // Only a response whose request id is 2 is handled, and it is cast to
        // ListApartmentsByKeywordRestResponse; responses with any other id are ignored.
        switch (request.getId()){
            case 2:
                // The list is cleared before refilling, so a repeated query replaces the earlier
                // results instead of appending to them.
                mAptList.clear();
                List<ApartmentDTO> mList = ((ListApartmentsByKeywordRestResponse)response).getResponse();
                if(CollectionUtils.isNotEmpty(mList)) {
                    mAptList.addAll(mList);
                    mAptAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private List<ApartmentDTO> mAptList = new ArrayList<>();
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied box becomes "" rather than null, so search always receives a non-null
            // keyword.
            mKeyword = !TextUtils.isEmpty(s) ? s.toString() : "";
            search(mKeyword);
        }
    };

    /**
     * The context must be an Activity, or the cast below throws ClassCastException. The caller
     * gets the picked name back under request code 101.
     */
    public static void actionActivity(Context context, Long communityId, String buildingName){
        Intent intent = new Intent(context, ChooseApartmentActivity.class);
        // A Long argument resolves to the Serializable overload of putExtra, which is why loadData
        // reads it back with getSerializableExtra.
        intent.putExtra("communityId", communityId);
        intent.putExtra("buildingName", buildingName);
        ((Activity)context).startActivityForResult(intent, 101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_apartment);

        initView();
        initListener();
        loadData();
    }

    private void initView() {

        mListView = (ListView) findViewById(R.id.list_view);
        mRootContainer = (FrameLayout) findViewById(R.id.root_container);
        mContentContainer = (LinearLayout) findViewById(R.id.content_container);

        mProgress = new Progress(this, this);
        mProgress.attach(mRootContainer, mContentContainer);
        // Loading is shown straight away so the screen is not blank before the first state
        // callback arrives.
        mProgress.loading();

        mEtSearch = (CleanableEditText) findViewById(R.id.txt_search);
        mEtSearch.addTextChangedListener(searchTextWatcher);
        // setHint does not change the text, so the watcher added above does not fire and no local
        // search runs before loadData.
        mEtSearch.setHint("请输入门牌");

        mAptAdapter = new AptAdapter(mAptList);
        mListView.setAdapter(mAptAdapter);
    }

    private void initListener() {

        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {

                ApartmentDTO apt = (ApartmentDTO) parent.getItemAtPosition(position);
                // A row with no item, or whose name Utils.isNullString rejects, is ignored and the
                // screen stays open.
                if (apt != null && !Utils.isNullString(apt.getApartmentName())) {
                    mApartmentName = apt.getApartmentName();

                    Intent data = new Intent();
                    data.putExtra("apartmentName", mApartmentName);
                    setResult(RESULT_OK, data);
                    ChooseApartmentActivity.this.finish();
                }
            }
        });
    }

    private void loadData(){
        Intent intent = getIntent();
        // A missing extra yields null here, and that null is passed on to the query unchanged.
        mCommunityId = (Long)intent.getSerializableExtra("communityId");
        mBuildingName = intent.getStringExtra("buildingName");
        // mKeyword is still null at this point because the watcher has not fired yet, so the first
        // query carries no keyword.
        mHandler.listPropApartmentsByKeyword(EntityHelper.getEntityContextId(), mCommunityId, mBuildingName, mKeyword);
    }

    private void search(String keyworld) {
        // The search reads from the cache keyed by the handler's apartment api key, not from the
        // network. An empty result switches the overlay to its empty state.
        List<ApartmentDTO> apartmentDTOs = AuthApartmentCache.searchApartment(this, mHandler.getApartmentApiKey(), keyworld);
        mAptList.clear();
        if (CollectionUtils.isNotEmpty(apartmentDTOs)) {
            mAptList.addAll(apartmentDTOs);
            mAptAdapter.notifyDataSetChanged();
            mProgress.loadingSuccess();
        } else {
            mProgress.loadingSuccessButEmpty();
        }
    }

    @Override
    public void todoAfterEmpty() {

    }

    @Override
    public void todoAfterError() {
        // The retry reuses the current mKeyword, so text typed before the failure still applies to
        // the resent query.
        mHandler.listPropApartmentsByKeyword(EntityHelper.getEntityContextId(), mCommunityId, mBuildingName, mKeyword);
    }

    @Override
    public void todoAfterNetworkBlocked() {
        mHandler.listPropApartmentsByKeyword(EntityHelper.getEntityContextId(), mCommunityId, mBuildingName, mKeyword);
    }
}
