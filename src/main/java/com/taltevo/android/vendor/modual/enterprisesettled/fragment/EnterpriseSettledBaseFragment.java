/*
 * Hosts the enterprise-settled screen and chooses which child fragment fills its container. On
 * activity creation it asks the server whether the user is a lease issuer, and only when that
 * reply arrives does it request the lease promotion config, so the issuer flag is set before the
 * config is used. Both replies update flags that drive the options menu. The config reply then
 * places either a tabbed EnterpriseSettledFragment or a ListForRentsFragment in the container. The
 * renew menu item requests the organization's contracts and opens a contract-choosing screen with
 * them, and onRequestComplete routes every reply by request id 1, 2 or 3.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.enterprisesettled.ContractChooseActivity;
import com.taltevo.android.vendor.modual.enterprisesettled.EnterpriseSettledHandler;
import com.taltevo.android.vendor.modual.enterprisesettled.ShowingsRecordActivity;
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
 * onCreateView registers the fragment through TaltevoApp.bindContext, but onContextChanged does
 * nothing.
 */
public class EnterpriseSettledBaseFragment extends BaseFragment implements TaltevoApp.OnContextChangedListener{

    private static final String KEY_INDEX = "key_index";
    private static final String KEY_PARAM = "param";
    /**
     * Turns on top padding of the root view; it is true when arguments exist without KEY_INDEX and
     * false when there are no arguments at all.
     */
    private boolean mIndex;
    /**
     * All flags start as FALSE so the menu items and optional fields stay hidden until the server
     * replies. Only non-null server values replace them; the park-introduce flag follows the
     * display orders.
     */
    private Byte mRentAmountFlag = TrueOrFalseFlag.FALSE.getCode();
    // 默认不是租凭的发布者
    private Byte mIsLeaseIssuerFlag = TrueOrFalseFlag.FALSE.getCode();
    // 默认不展示
    private Byte mParkIntroduceFlag = TrueOrFalseFlag.FALSE.getCode();
    private Byte mRenewFlag = TrueOrFalseFlag.FALSE.getCode();
    private Byte mAreaSearchFlag = TrueOrFalseFlag.FALSE.getCode();
    /**
     * Replaced by the "rentType" argument whenever arguments exist, and becomes null if that key
     * is absent.
     */
    private String mActionType = "1";
    private EnterpriseSettledHandler mHandler;
    private View mView;
    private String rentAmountUnit;
    /**
     * These start empty so the contains() check and isNotEmpty tests in case 1 still work when the
     * server sends no lists; 2 is only the initial capacity.
     */
    private ArrayList<String> mDisplayNames = new ArrayList<>(2);
    private ArrayList<Integer> mDisplayOrders = new ArrayList<>(2);
    /**
     * Taken from the "categoryId" argument, or 0 when it is missing, and passed to every request
     * and child screen.
     */
    private Long mCategoryId;

    /**
     * newInstance does not set "displayName", so parseArguments falls back to the combo_contacts
     * string for the title.
     */
    public static Fragment newInstance(boolean index, String param) {
        EnterpriseSettledBaseFragment fragment = new EnterpriseSettledBaseFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_INDEX, index);
        bundle.putString(KEY_PARAM, param);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_enterprise_settled_base, container, false);

        // Must run before the padding block because it sets mIndex and mActionBarTitle.
        parseArguments();
        if (mIndex) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat and above the status bar height is added to the action bar height,
                // which counts as 0 without an action bar; for example, 24 px plus 56 px gives 80
                // px of top padding.
                mView.setPadding(0, DensityUtils.getStatusBarHeight(getActivity()) + (getSupportActionBar() != null ? getSupportActionBar().getHeight() : 0), 0, 0);

            }else if (getSupportActionBar() != null) {
                mView.setPadding(0, getSupportActionBar().getHeight(), 0, 0);
            }
        }
        if (!Utils.isNullString(mActionBarTitle)) {
            setTitle(mActionBarTitle);
        }
        TaltevoApp.bindContext(this);

        //获取展示页面的类型
        Bundle bundle = getArguments();
        if(bundle != null){
            mActionType = bundle.getString("rentType");
            // A null categoryId is turned into 0 so that later requests and child arguments never
            // carry null.
            mCategoryId = (Long)bundle.getSerializable("categoryId");
            if(mCategoryId == null){
                mCategoryId = 0L;
            }
        }

        return mView;
    }

    private void parseArguments() {
        if (getArguments() != null) {
            mIndex = getArguments().getBoolean(KEY_INDEX, true);
            mActionBarTitle = getArguments().getString("displayName", getResources().getString(R.string.combo_contacts));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler sends requests through executeRequest and passes replies to
        // onRequestComplete. Its progress and state callbacks do nothing. It must exist before the
        // first request below is sent.
        mHandler = new EnterpriseSettledHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

            }

            @Override
            public void call(Request request) {
                executeRequest(request);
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
            public void requestForResult(RequestHandler.OnRequestForResultListener onRequestForResultListener, Intent intent, int requestCode) {

            }
        };

        //先判断是否是租凭发布者
        mHandler.checkIsLeaseIssuer(mCategoryId);

    }

    /**
     * Request ids tie replies to their calls: 3 is the issuer check, 1 is the promotion config
     * fetched after it, and 2 is the contract list from the renew menu item.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            // 租赁推广配置
            case 1:
                LeasePromotionConfigDTO leasePromotionConfigDTO = ((EntryGetLeasePromotionConfigRestResponse)response).getResponse();
                if(leasePromotionConfigDTO.getRentAmountFlag() != null){
                    mRentAmountFlag = leasePromotionConfigDTO.getRentAmountFlag();
                }
                if(leasePromotionConfigDTO.getRenewFlag() != null){
                    mRenewFlag = leasePromotionConfigDTO.getRenewFlag();
                }
                // Rebuilds the menu so the new renew flag takes effect; mAreaSearchFlag is set
                // after this, but onCreateOptionsMenu never reads it.
                getActivity().invalidateOptionsMenu();
                if(leasePromotionConfigDTO.getAreaSearchFlag() != null){
                    mAreaSearchFlag = leasePromotionConfigDTO.getAreaSearchFlag();
                }
                if(!Utils.isNullString(leasePromotionConfigDTO.getRentAmountUnit())){
                    rentAmountUnit = leasePromotionConfigDTO.getRentAmountUnit();
                }
                // The lists are replaced only when both are non-empty; otherwise the previous
                // lists, empty at first, are kept. The casts assume the DTO holds ArrayList
                // instances.
                if(CollectionUtils.isNotEmpty(leasePromotionConfigDTO.getDisplayNames()) && CollectionUtils.isNotEmpty(leasePromotionConfigDTO.getDisplayOrders())){
                    mDisplayNames = (ArrayList<String>)leasePromotionConfigDTO.getDisplayNames();
                    mDisplayOrders = (ArrayList<Integer>)leasePromotionConfigDTO.getDisplayOrders();
                }
                // The park introduction is shown when the display orders name it.
                mParkIntroduceFlag = mDisplayOrders.contains((int) LeasePromotionOrder.PARK_INTRODUCE.getCode()) ? TrueOrFalseFlag.TRUE.getCode() : TrueOrFalseFlag.FALSE.getCode();


                // For example, display orders that contain the PARK_INTRODUCE code together with
                // non-empty names give the tabbed fragment; empty server lists leave the flag
                // FALSE and give the plain rent list.
                if(mParkIntroduceFlag == TrueOrFalseFlag.TRUE.getCode() && CollectionUtils.isNotEmpty(mDisplayNames) && CollectionUtils.isNotEmpty(mDisplayOrders)){
                    // commitAllowingStateLoss lets the replace go through even when the reply
                    // arrives after the activity has saved its state; such a transaction is not
                    // kept on restore.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.linear_enterprise_settled_container, EnterpriseSettledFragment.newInstance(mActionType, mRentAmountFlag, mIsLeaseIssuerFlag, mAreaSearchFlag, mDisplayNames, mDisplayOrders, rentAmountUnit,mCategoryId)).commitAllowingStateLoss();

                }else{
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.linear_enterprise_settled_container, ListForRentsFragment.newInstance(mActionType, mRentAmountFlag, mIsLeaseIssuerFlag, mAreaSearchFlag, rentAmountUnit,mCategoryId)).commitAllowingStateLoss();

                }


                break;

            // 按组织查询合同
            case 2:
                ListContractsByOraganizationIdRestResponse listContractsByOraganizationIdRestResponse = (ListContractsByOraganizationIdRestResponse)response;
                if(listContractsByOraganizationIdRestResponse != null){
                    Bundle bundle = new Bundle();
                    // The whole response is passed as a JSON string under "contractData", together
                    // with the category id.
                    bundle.putString("contractData", GsonHelper.toJson(listContractsByOraganizationIdRestResponse));
                    bundle.putSerializable("categoryId", mCategoryId);
                    ContractChooseActivity.actionActivity(getActivity(), bundle);
                }

                break;

            // 是否是租凭发布者
            case 3:
                CheckIsLeaseIssuerDTO checkIsLeaseIssuerDTO = ((EntryCheckIsLeaseIssuerRestResponse)response).getResponse();
                // The server flag is taken as it is, with no null check, unlike the config flags.
                mIsLeaseIssuerFlag = checkIsLeaseIssuerDTO.getFlag();
                getActivity().invalidateOptionsMenu();
                // Chaining the config request here means case 1 always has the issuer flag when it
                // builds the child fragment.
                mHandler.getLeasePromotionConfig(mCategoryId);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_settle_relet, menu);
        // The viewing-record item appears only for lease issuers.
        menu.findItem(R.id.action_record).setVisible(mIsLeaseIssuerFlag == TrueOrFalseFlag.TRUE.getCode());

        GroupMemberStatus memberStatus = EntityHelper.getGroupMemberStatus();
        // Renewal needs both the renew flag and an ACTIVE group member status; a missing status
        // hides the item.
        menu.findItem(R.id.action_settle_relet).setVisible(mRenewFlag == TrueOrFalseFlag.TRUE.getCode() && memberStatus != null && memberStatus.getCode() == GroupMemberStatus.ACTIVE.getCode());
        // Renew sits in the overflow only when both the renew and issuer flags are TRUE; for
        // example, a non-issuer with renew on gets it pinned to the action bar.
        menu.findItem(R.id.action_settle_relet).setShowAsAction(mRenewFlag != TrueOrFalseFlag.TRUE.getCode() || mIsLeaseIssuerFlag != TrueOrFalseFlag.TRUE.getCode() ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);

    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        // Both items handled here report true; other items use the result of the base class.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_record:
                ShowingsRecordActivity.actionActivity(getActivity(),mDisplayNames, mDisplayOrders, mCategoryId);
                break;
            case R.id.action_settle_relet:
                mHandler.listContractsByOrganizationId();
                break;
            default:
                handled = super.onOptionsItemMildSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onContextChanged() {

    }
}
