/*
 * Entry screen for park settlement. It loads its options with two chained requests and then fills
 * the content area with a fragment picked from the server configuration. onCreate asks whether the
 * user is a lease issuer. That response stores the flag and requests the lease promotion config,
 * whose display names and orders decide which fragment replaces android.R.id.content. The options
 * menu shows a showings record entry for issuers, and a renewal entry when renewal is enabled and
 * the group membership is active. The renewal entry fetches the organization's contracts and hands
 * them, serialized, to ContractChooseActivity. All requests run through mHandler, which forwards
 * completions to onRequestComplete.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.enterprisesettled.fragment.ApplySettledFragment;
import com.taltevo.android.vendor.modual.enterprisesettled.fragment.EnterpriseSettledFragment;
import com.taltevo.android.vendor.modual.enterprisesettled.fragment.ListForRentsFragment;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.contract.ListContractsByOraganizationIdRestResponse;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.techpark.expansion.CheckIsLeaseIssuerDTO;
import com.taltevo.rest.techpark.expansion.EntryCheckIsLeaseIssuerRestResponse;
import com.taltevo.rest.techpark.expansion.EntryGetLeasePromotionConfigRestResponse;
import com.taltevo.rest.techpark.expansion.LeasePromotionConfigDTO;
import com.taltevo.rest.techpark.expansion.LeasePromotionOrder;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <p>入驻申请</p>
 */
@Router(
        value = "park-service/settle",
        longParams = "categoryId",
        stringParams = {"rentType", "displayName"}
)
public class EnterpriseSettledBaseActivity extends BaseFragmentActivity implements TaltevoApp.OnContextChangedListener {

    // Taken from the "categoryId" extra, or 0 when it is absent. It is sent with each request and
    // passed to the fragments and screens opened from here.
    private Long mCategoryId;//类型id

    // These four flags start as the FALSE code and are overwritten only by non-null server values.
    private Byte mRentAmountFlag = TrueOrFalseFlag.FALSE.getCode();//是否显示租金
    private Byte mIsLeaseIssuerFlag = TrueOrFalseFlag.FALSE.getCode();
    private Byte mRenewFlag = TrueOrFalseFlag.FALSE.getCode();//续租
    private Byte mAreaSearchFlag = TrueOrFalseFlag.FALSE.getCode();

    private String rentAmountUnit;//租金类型
    // onCreate overwrites this with the "rentType" extra, which may be null. It is passed to the
    // fragments unchanged.
    private String mActionType = "1";

    // Both lists start empty and are replaced by the server's lists only when both of those are
    // non-empty. Their sizes pick the fragment.
    private ArrayList<String> mDisplayNames = new ArrayList<>(2);
    private ArrayList<Integer> mDisplayOrders = new ArrayList<>(2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!Utils.isNullString(mActionBarTitle)){
            setTitle(mActionBarTitle);
        }

        // Binds this activity to the app context. As OnContextChangedListener it rebuilds its menu
        // in onContextChanged, since the renewal entry depends on the group member status.
        TaltevoApp.bindContext(this);

        Intent intent = getIntent();
        mActionType = intent.getStringExtra("rentType");
        mCategoryId = (Long) intent.getSerializableExtra("categoryId");
        if(mCategoryId == null){
            mCategoryId = 0L;
        }

        // Starts the request chain. No content view is set here, so the screen stays empty until
        // the config response places a fragment.
        mHandler.checkIsLeaseIssuer(mCategoryId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settle_relet, menu);
        // The record entry shows only for lease issuers.
        menu.findItem(R.id.action_record).setVisible(mIsLeaseIssuerFlag == TrueOrFalseFlag.TRUE.getCode());

        GroupMemberStatus status = EntityHelper.getGroupMemberStatus();
        // The renewal entry needs the renew flag and an ACTIVE membership. It stays in the action
        // bar unless the issuer flag is also TRUE, in which case it moves to the overflow.
        menu.findItem(R.id.action_settle_relet).setVisible(mRenewFlag == TrueOrFalseFlag.TRUE.getCode() && status != null && status.getCode() == GroupMemberStatus.ACTIVE.getCode());
        menu.findItem(R.id.action_settle_relet).setShowAsAction(mRenewFlag == TrueOrFalseFlag.TRUE.getCode() && mIsLeaseIssuerFlag == TrueOrFalseFlag.TRUE.getCode()?MenuItem.SHOW_AS_ACTION_NEVER:MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_settle_relet:
                // Fetches the contracts. The response is handled in case 2 of onRequestComplete.
                mHandler.listContractsByOrganizationId();
                return true;
            case R.id.action_record:
                ShowingsRecordActivity.actionActivity(this, mDisplayNames, mDisplayOrders, mCategoryId);
                return true;
        }

        return super.onOptionsItemMildSelected(item);
    }

    @Override
    public void onContextChanged() {
        invalidateOptionsMenu();
    }

    // Dispatches on the request id. Judging by each case's cast, 1 is the lease promotion config,
    // 2 the contract list and 3 the lease issuer check.
    private void onRequestComplete(RestRequestBase request, RestResponseBase response){

        switch (request.getId()){
            case 1:
                EntryGetLeasePromotionConfigRestResponse leasePromotionConfigRestResponse = (EntryGetLeasePromotionConfigRestResponse)response;
                LeasePromotionConfigDTO leasePromotionConfigDTO = leasePromotionConfigRestResponse.getResponse();

                if(leasePromotionConfigDTO.getRentAmountFlag() != null){
                    mRentAmountFlag = leasePromotionConfigDTO.getRentAmountFlag();
                }

                if(leasePromotionConfigDTO.getRenewFlag() != null){
                    mRenewFlag = leasePromotionConfigDTO.getRenewFlag();
                }
                // Rebuilds the menu as soon as the renew flag is known.
                invalidateOptionsMenu();

                if(leasePromotionConfigDTO.getAreaSearchFlag() != null){
                    mAreaSearchFlag = leasePromotionConfigDTO.getAreaSearchFlag();
                }

                if(!Utils.isNullString(leasePromotionConfigDTO.getRentAmountUnit())){
                    rentAmountUnit = leasePromotionConfigDTO.getRentAmountUnit();
                }

                // Both lists must be non-empty to replace the defaults. The values are cast to
                // ArrayList for the fragment arguments.
                if(CollectionUtils.isNotEmpty(leasePromotionConfigDTO.getDisplayNames()) && CollectionUtils.isNotEmpty(leasePromotionConfigDTO.getDisplayOrders())){
                    mDisplayNames = (ArrayList<String>) leasePromotionConfigDTO.getDisplayNames();
                    mDisplayOrders = (ArrayList<Integer>) leasePromotionConfigDTO.getDisplayOrders();
                }

                // Two or more names and orders open EnterpriseSettledFragment with both lists.
                // Exactly one of each opens a single fragment chosen by that order. Any other mix,
                // or an order that fromType does not map, leaves the content unchanged.
                // commitAllowingStateLoss lets the swap run even if the response arrives after the
                // state was saved.
                if(CollectionUtils.isNotEmpty(mDisplayNames) && mDisplayNames.size() > 1 &&  CollectionUtils.isNotEmpty(mDisplayOrders) && mDisplayOrders.size() > 1){
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, EnterpriseSettledFragment.newInstance(mActionType, mRentAmountFlag, mIsLeaseIssuerFlag, mAreaSearchFlag, mDisplayNames, mDisplayOrders, rentAmountUnit, mCategoryId)).commitAllowingStateLoss();
                }else if(CollectionUtils.isNotEmpty(mDisplayNames) && mDisplayNames.size() == 1 &&  CollectionUtils.isNotEmpty(mDisplayOrders) && mDisplayOrders.size() == 1){
                    int order = mDisplayOrders.get(0);
                    // The Integer order is narrowed to a byte for the lookup.
                    LeasePromotionOrder leasePromotionOrder = LeasePromotionOrder.fromType((byte)order);
                    if(leasePromotionOrder != null){
                        switch (leasePromotionOrder){
                            case LEASE_PROMOTION:
                                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, ListForRentsFragment.newInstance(mActionType, mRentAmountFlag, mIsLeaseIssuerFlag, mAreaSearchFlag, rentAmountUnit, mCategoryId)).commitAllowingStateLoss();
                                break;

                            case PARK_INTRODUCE:
                                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, ApplySettledFragment.newInstance(mCategoryId)).commitAllowingStateLoss();
                                break;
                        }
                    }
                }
                break;

            case 2:
                //合同列表

                //小于等于1的时候，跳转到提交界面。大于1的时候，跳转到选择合同界面
                ListContractsByOraganizationIdRestResponse restResponse = (ListContractsByOraganizationIdRestResponse) response;

                // The whole response goes with categoryId to ContractChooseActivity. That screen
                // opens settle apply directly for zero or one contract and shows the chooser for
                // more.
                if(restResponse != null ){

                    Bundle bundle = new Bundle();
                    bundle.putString(ContractChooseActivity.CONTRACT_DATA, GsonHelper.toJson(restResponse));
                    bundle.putSerializable("categoryId", mCategoryId);
                    ContractChooseActivity.actionActivity(this, bundle);
                }

                break;

            case 3:
                //检测是否发布人
                EntryCheckIsLeaseIssuerRestResponse isLeaseIssuerRestResponse = (EntryCheckIsLeaseIssuerRestResponse)response;
                CheckIsLeaseIssuerDTO isLeaseIssuerDTO = isLeaseIssuerRestResponse.getResponse();
                // The issuer flag is stored before the config request is sent, so the fragments
                // built from the config response receive it.
                mIsLeaseIssuerFlag = isLeaseIssuerDTO.getFlag();
                invalidateOptionsMenu();
                mHandler.getLeasePromotionConfig(mCategoryId);
                break;
        }
    }

    // Initialised with the activity, so it exists before onCreate uses it. Completions go to
    // onRequestComplete and requests run through executeRequest. Errors, state changes, progress
    // and result requests are ignored.
    private EnterpriseSettledHandler mHandler = new EnterpriseSettledHandler(this) {
        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            EnterpriseSettledBaseActivity.this.onRequestComplete(request, response);
        }

        @Override
        public void call(Request request) {
            EnterpriseSettledBaseActivity.this.executeRequest(request);
        }

        @Override
        public void cancel(Request restRequestBase) {
            restRequestBase.cancel();
        }

        @Override
        public void onStateChanged(RestRequestBase requestBase, RestRequestBase.RestState state) {

        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            return false;
        }

        @Override
        public void progressShow() {

        }

        @Override
        public void progressHide() {

        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener onRequestForResultListener, Intent intent, int requestCode) {

        }
    };

}
