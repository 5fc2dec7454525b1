/*
 * Lets the user pick one of the organization's contracts for a lease renewal, or skips that choice
 * when it is not needed. The static launchers first run goToApply on the caller's bundle. When
 * that bundle already holds a serialized contract list with zero or one contract, the settle apply
 * screen opens directly and this screen never starts. Otherwise the activity starts and either
 * uses the passed list or fetches one for the current organization. updateData again sends zero or
 * one contract straight to settle apply, while several contracts fill the list. Depending on the
 * launch extras, the contract given to selected is returned as a result, appended to a router URL,
 * or handed to settle apply.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.decorator.DividerItemDecoration;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.enterprisesettled.adapter.ContractAdapter;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.ListContractsByOraganizationIdRequest;
import com.taltevo.android.vendor.modual.enterprisesettled.settle.SettleApplyActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.contract.ContractDTO;
import com.taltevo.rest.contract.ListContractsByOraganizationIdCommand;
import com.taltevo.rest.contract.ListContractsByOraganizationIdRestResponse;
import com.taltevo.rest.contract.ListContractsResponse;
import com.taltevo.rest.techpark.expansion.ApplyEntryApplyType;
import com.taltevo.rest.techpark.expansion.ApplyEntrySourceType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 关联合同
 */

public class ContractChooseActivity extends BaseFragmentActivity implements RestCallback, UiSceneView.OnUiSceneRetryListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String ROUTER_URL = "routerUrl";
    private static final String REQUEST_CODE = "requestCode";
    /**
     * Extra key for a JSON-serialized ListContractsByOraganizationIdRestResponse.
     * EnterpriseSettledBaseActivity fills it, and goToApply and parseArgument read it.
     */
    public static final String CONTRACT_DATA = "contractData";
    private static final String TAG = ContractChooseActivity.class.getSimpleName();
    /**
     * Result extra key under which selected returns the chosen contract as JSON.
     */
    private static final String CONTRACT = "contract";

    /**
     * Read from the "categoryId" extra and passed on to settle apply. It is null when the extra is
     * absent.
     */
    private Long mCategoryId;

    private String mRouterUrl;
    /**
     * Positive only when the screen was launched for a result. The default of 0 makes needResult
     * false.
     */
    private int mRequestCode;
    private Activity mActivity;

    private FrameLayout mContainerLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private UiSceneView mUiSceneView;

    /**
     * Backing list given to the adapter. updateData clears and refills this same instance before
     * notifying the adapter, so the field must not be reassigned.
     */
    private List<ContractDTO> mContractDTOList = new ArrayList<>();

    private ContractAdapter mContractAdapter;

    /**
     * Contract list passed in through CONTRACT_DATA. When it is null, initData requests the list
     * from the server instead.
     */
    private ListContractsByOraganizationIdRestResponse mResponse;

    /**
     * 有合同数据时直接跳转续租申请：没有合同或只有一个合同时跳转并返回true，多个合同时返回false
     * @param context
     * @param bundle
     */
    public static boolean goToApply(Context context, Bundle bundle){

        // Without a data string the method returns false, so the caller opens the chooser, which
        // then loads the contracts itself.
        String contractData = bundle.getString(CONTRACT_DATA);

        if(contractData != null){

            ListContractsByOraganizationIdRestResponse response = GsonHelper.fromJson(contractData, ListContractsByOraganizationIdRestResponse.class);

            if(response != null){

                ListContractsResponse listContractsResponse = response.getResponse();

                if(listContractsResponse != null){

                    List<ContractDTO> contracts = listContractsResponse.getContracts();

                    // A null or empty list opens settle apply without a contract, and exactly one
                    // contract is passed on as JSON. For example, three contracts return false, so
                    // the chooser is shown.
                    if(contracts!= null && contracts.size() > 0){
                        int size = contracts.size();

                        if(size == 1){

                            SettleApplyActivity.actionActivity(context, ApplyEntryApplyType.RENEW, ApplyEntrySourceType.RENEW, 0L, (Long)bundle.getSerializable("categoryId"), GsonHelper.toJson(contracts.get(0)));

                        }else {
                            return false;
                        }

                    }else {

                        SettleApplyActivity.actionActivity(context, ApplyEntryApplyType.RENEW, ApplyEntrySourceType.RENEW, 0L, (Long)bundle.getSerializable("categoryId"));
                    }


                }
            }

            // Every non-null data string ends here with true unless it held more than one
            // contract, and the caller then does not start the chooser.
            return true;

        }

        return false;
    }

    public static void actionActivity(Context context, Bundle bundle) {
        boolean isGo;

        isGo = goToApply(context, bundle);

        // The chooser starts only for a missing data string or more than one contract. The whole
        // bundle is forwarded so that parseArgument sees the same extras.
        if(!isGo){

            Intent intent = new Intent();
            intent.setClass(context, ContractChooseActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }

    }

    public static void actionActivityForResult(Activity activity, Bundle bundle) {
        boolean isGo;

        isGo = goToApply(activity, bundle);

        if(!isGo){

            // A missing code gives 0. The activity still starts for a result, but it then treats
            // needResult as false and does not return the contract.
            int requestCode = bundle.getInt(REQUEST_CODE, 0);
            Intent intent = new Intent();
            intent.setClass(activity, ContractChooseActivity.class);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, requestCode);

        }
    }

    protected static void actionActivity(Context context) {
        // An empty router URL makes validUrl false. Because the bundle has no CONTRACT_DATA, the
        // chooser always opens and fetches the contracts.
        actionActivity(context, "");
    }

    protected static void actionActivity(Context context, String routerUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(ROUTER_URL, routerUrl);
        actionActivity(context, bundle);
    }

    protected static void actionActivityForResult(Activity activity, int requestCode) {
        Bundle bundle = new Bundle();
        // Only the request code is set, so goToApply returns false and the chooser opens. A code
        // above 0 makes selected return the contract.
        bundle.putInt(REQUEST_CODE, requestCode);
        actionActivityForResult(activity, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_choose);
        initialize();
    }

    private void initialize() {
        // Arguments must be parsed before initData chooses between the passed list and a network
        // fetch. Views and listeners must exist before any response arrives.
        parseArgument();
        initViews();
        initListener();
        initData();
    }

    private void parseArgument() {
        mActivity = this;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mRouterUrl = bundle.getString(ROUTER_URL, "");
        mRequestCode = bundle.getInt(REQUEST_CODE, 0);
        mCategoryId = (Long)bundle.getSerializable("categoryId");

        String contractData = bundle.getString(CONTRACT_DATA);
        // When this yields null, initData requests the list instead.
        mResponse = GsonHelper.fromJson(contractData, ListContractsByOraganizationIdRestResponse.class) ;
    }

    private void initViews() {

        mContainerLayout = (FrameLayout) findViewById(R.id.container_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sdk_color_theme);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The scene view wraps the swipe layout to show the loading, success and failure states,
        // and its view is added to the container.
        mUiSceneView = new UiSceneView(mActivity, mSwipeRefreshLayout);

        mContainerLayout.addView(mUiSceneView.getView());
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mUiSceneView.setOnRetryListener(this);
    }

    private void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mContractAdapter = new ContractAdapter(mActivity, mContractDTOList);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, 1, new ColorDrawable(Color.TRANSPARENT));
        dividerItemDecoration.setHeight(getResources().getDimensionPixelSize(R.dimen.margin_small));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setAdapter(mContractAdapter);

        // Loading is shown in both branches. updateData then replaces it with success or failure,
        // or the screen finishes.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);

        if(mResponse == null ){

            listContractsByOraganizationId();

        }else {

            updateData(mResponse);
        }
    }

    private void listContractsByOraganizationId(){
        ListContractsByOraganizationIdCommand cmd = new ListContractsByOraganizationIdCommand();
        // The organization id comes from the current entity context. The response reaches
        // onRestComplete, onRestError or onRestStateChanged, because this activity is the
        // callback.
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        ListContractsByOraganizationIdRequest request = new ListContractsByOraganizationIdRequest(mActivity, cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    public boolean needResult() {
        return mRequestCode > 0;
    }

    public boolean validUrl(){
        return !Utils.isNullString(mRouterUrl);
    }

    /**
     * All three branches end with finish(). In the result branch a null contract sets no result,
     * so the caller gets the default RESULT_CANCELED.
     */
    public void selected(ContractDTO contractDTO) {

        if(needResult()){

            if(contractDTO != null) {
                Intent intent = new Intent();
                intent.putExtra(CONTRACT, GsonHelper.toJson(contractDTO));
                setResult(Activity.RESULT_OK, intent);
            }

        }else if (validUrl() && contractDTO != null){
            // The contract JSON is appended after '&', so the router URL must already carry a
            // query part. mRouterUrl itself is changed, but the screen finishes right after.
            mRouterUrl += "&contract="+GsonHelper.toJson(contractDTO);
            Router.open(mActivity, mRouterUrl);
        }else {

            // Reached when the screen was not launched for a result and either the URL is empty or
            // the contract is null.
            SettleApplyActivity.actionActivity(this, ApplyEntryApplyType.RENEW, ApplyEntrySourceType.RENEW, 0L, mCategoryId, GsonHelper.toJson(contractDTO));
        }

        finish();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        ListContractsByOraganizationIdRestResponse response1 = (ListContractsByOraganizationIdRestResponse)response;

        updateData(response1);

        return false;
    }

    /**
     * Routes by contract count. None opens settle apply without a contract and one opens it with
     * that contract, and in both cases this screen finishes. Two or more fill the list. A null
     * inner response shows the failure scene. This serves both the passed-in response and the
     * fetched one.
     */
    public void updateData(ListContractsByOraganizationIdRestResponse response ){


        ListContractsResponse listContractsResponse = response.getResponse();

        if(listContractsResponse != null){

            List<ContractDTO> contracts = listContractsResponse.getContracts();
            // isEmpty also catches a null list, so size is only used for the more-than-one test.
            int size = contracts == null ? 0 : contracts.size();
            if(CollectionUtils.isEmpty(contracts)){

                SettleApplyActivity.actionActivity(this, ApplyEntryApplyType.RENEW, ApplyEntrySourceType.RENEW, 0L, mCategoryId);
                finish();
            } else if(size > 1){

                mContractDTOList.clear();
                mContractDTOList.addAll(contracts);
                mContractAdapter.notifyDataSetChanged();
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            }else {

                SettleApplyActivity.actionActivity(this, ApplyEntryApplyType.RENEW, ApplyEntrySourceType.RENEW, 0L, mCategoryId, GsonHelper.toJson(contracts.get(0)) );
                finish();
            }
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        }
        // Stops the pull-to-refresh spinner whichever branch ran.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        mSwipeRefreshLayout.setRefreshing(false);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state){
            case QUIT:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onUiSceneRetry() {
        listContractsByOraganizationId();
    }

    @Override
    public void onRefresh() {
        listContractsByOraganizationId();
    }
}
