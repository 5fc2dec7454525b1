/*
 * Lets the user pick a building in a community and returns its name to the caller as the
 * "buildingName" extra. On creation it asks AuthHandler for buildings matching the community id
 * from the launching intent. The handler's state callbacks switch the Progress overlay between
 * loading, network-blocked and content. Typing in the search box then filters locally through
 * AuthBuildingCache with the handler's building api key, without a new network call. Both paths
 * refill mBuildingDTOs, the list the BuildingAdapter was built on, and the error and
 * network-blocked retries resend the same query.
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
import com.taltevo.android.cache.AuthBuildingCache;
import com.taltevo.android.modual.address.adapter.BuildingAdapter;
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
import com.taltevo.rest.address.BuildingDTO;
import com.taltevo.rest.address.ListBuildingsByKeywordRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ChooseBuildingActivity extends BaseFragmentActivity implements EnterpriseAuthConstant, Progress.Callback{

    private ListView mListView;

    private Long mCommunityId;//园区id
    private CleanableEditText mEtSearch;
    private String mKeyword;

    private FrameLayout mRootContainer;
    private LinearLayout mContentContainer;
    private Progress mProgress;

    private String mBuildingName;//选中的楼栋名称

    private BuildingAdapter mBuildingAdapter;//搜索适配器

    /**
     * Requests go through the activity's executeRequest, and completed responses go to
     * onRequestComplete. Errors return false, and the progress and requestForResult hooks are left
     * empty because onStateChanged drives the overlay.
     */
    private AuthHandler mHandler = new AuthHandler(this){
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
            onRequestComplete(request,response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }
    };
    private void onRequestComplete(RestRequestBase request, RestResponseBase response){

        // Only request id 1 is treated as the building query and cast to
        // ListBuildingsByKeywordRestResponse. Any other id falls through untouched.
        switch (request.getId()){
            case 1:
                // Clearing first makes each completed query replace the visible results instead of
                // adding to them.
                mBuildingDTOs.clear();
                List<BuildingDTO> dtos = ((ListBuildingsByKeywordRestResponse)response).getResponse();
                if(CollectionUtils.isNotEmpty(dtos)){
                    mBuildingDTOs.addAll(dtos);

                    mBuildingAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private List<BuildingDTO> mBuildingDTOs = new ArrayList<>();//存放搜索结果的list
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A cleared box yields "" instead of null, so the cache lookup always gets a string.
            mKeyword = !TextUtils.isEmpty(s) ? s.toString() : "";
            search(mKeyword);
        }
    };

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The result comes
     * back to the caller under request code 100.
     */
    public static void actionActivity(Context context, Long communityId){
        Intent intent = new Intent(context, ChooseBuildingActivity.class);
        // The boxed Long picks the Serializable overload of putExtra, so loadData has to read it
        // with getSerializableExtra.
        intent.putExtra("communityId", communityId);
        ((Activity)context).startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen reuses the apartment picker's layout, so it depends on the same
        // root_container, content_container, txt_search and list_view ids.
        setContentView(R.layout.activity_choose_apartment);

        initView();
        initListener();
        loadData();
    }

    private void initView() {

        mRootContainer = (FrameLayout) findViewById(R.id.root_container);
        mContentContainer = (LinearLayout) findViewById(R.id.content_container);

        mProgress = new Progress(this, this);
        mProgress.attach(mRootContainer, mContentContainer);
        // Loading is shown before any request starts, so the first frame is the loading state
        // rather than an empty list.
        mProgress.loading();

        mEtSearch = (CleanableEditText) findViewById(R.id.txt_search);
        mEtSearch.setHint("请输入楼栋");

        mListView = (ListView) findViewById(R.id.list_view);

        mBuildingAdapter = new BuildingAdapter(mBuildingDTOs);
        mListView.setAdapter(mBuildingAdapter);
    }

    private void initListener(){

        // The watcher is attached after setHint and before loadData, so no local search runs until
        // the user actually edits the text.
        mEtSearch.addTextChangedListener(searchTextWatcher);

        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {

                BuildingDTO buildingDTO = (BuildingDTO) parent.getItemAtPosition(position);
                // A null row, or a building name that Utils.isNullString rejects, is ignored and
                // the picker stays open.
                if (buildingDTO != null && !Utils.isNullString(buildingDTO.getBuildingName())) {
                    mBuildingName = buildingDTO.getBuildingName();
                    Intent data = new Intent();
                    data.putExtra("buildingName", mBuildingName);
                    setResult(RESULT_OK, data);
                    ChooseBuildingActivity.this.finish();
                }
            }
        });
    }

    private void loadData(){
        Intent intent = getIntent();
        mCommunityId = (Long) intent.getSerializableExtra("communityId");//园区id在这传递
        // mKeyword is still null on this first call, so the initial query is sent without a
        // keyword. A missing communityId extra likewise reaches the handler as null.
        mHandler.listBuildingByKeyword(mCommunityId, mKeyword);
    }

    private void search(String keyworld) {
        // The search runs against the building cache keyed by the handler's building api key
        // rather than the network. No matches switches the overlay to its empty state.
        List<BuildingDTO> queryData = AuthBuildingCache.searchBuilding(this, mHandler.getBuildingApiKey(), keyworld);
        mBuildingDTOs.clear();
        if (CollectionUtils.isNotEmpty(queryData)) {
            mBuildingDTOs.addAll(queryData);
            mBuildingAdapter.notifyDataSetChanged();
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
        // Error and network-blocked retries resend the original query with whatever keyword is
        // current.
        mHandler.listBuildingByKeyword(mCommunityId, mKeyword);
    }

    @Override
    public void todoAfterNetworkBlocked() {
        mHandler.listBuildingByKeyword(mCommunityId, mKeyword);
    }
}
