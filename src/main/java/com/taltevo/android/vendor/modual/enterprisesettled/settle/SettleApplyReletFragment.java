/*
 * Lease-renewal form. It can show details of an existing contract that was passed as JSON in the
 * "extra_data" argument. Name, company and phone are read-only and come from the user cache, the
 * entity context and the local account. initViews also starts a contact lookup for the current
 * organization with the account as keyword, and onRestComplete can replace the shown name with the
 * first contact found. Validation always passes, so submit moves the button from state 1 to 2 and
 * calls commit, which sends the contract id when a contract was parsed.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.settle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.rest.ListOrganizationContactsRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.contract.BuildingApartmentDTO;
import com.taltevo.rest.contract.ContractDTO;
import com.taltevo.rest.organization.ListOrganizationContactCommand;
import com.taltevo.rest.organization.ListOrganizationContactCommandResponse;
import com.taltevo.rest.organization.ListOrganizationContactsRestResponse;
import com.taltevo.rest.organization.OrganizationContactDTO;
import com.taltevo.rest.techpark.expansion.ApplyEntryApplyType;
import com.taltevo.rest.techpark.expansion.ApplyEntrySizeUnit;
import com.taltevo.rest.techpark.expansion.EnterpriseApplyEntryCommand;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class SettleApplyReletFragment extends SettleApplyBaseFragment implements RestCallback{
    private TextView mTvPhone;
    private TextView mTvName;
    private TextView mTvCompany;
    private TextView mTvTitle;
    private TextView mTvDate;
    private TextView mTvLeaseDetail;
    private CleanableEditText mEtOtherNeeds;
    private SubmitTextView mStvTextView;

    private byte mApplyType;
    private String mSourceType;
    private long mSourceId;
    private Long mCategoryId;

    /**
     * Stays null when "extra_data" is missing or parses to null. In that case the contract block
     * is hidden and packageCmd sends no contract id.
     */
    private ContractDTO contractDTO=null;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_enterprise_community_settle_apply_relet, container, false);
	}

	@Override
    protected void initViews() {
        setTitle(R.string.relet);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvCompany = (TextView) findViewById(R.id.tv_company);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvLeaseDetail = (TextView) findViewById(R.id.tv_lease_detail);
        mEtOtherNeeds = (CleanableEditText) findViewById(R.id.et_other_needs);
        mStvTextView = (SubmitTextView) findViewById(R.id.btn_submit);
        mStvTextView.setOnClickListener(mMildClickListener);
        Bundle arguments = getArguments();
        // With no arguments at all, the contract block keeps its layout visibility and the other
        // fields keep their Java defaults.
        if(arguments != null){
            mApplyType = arguments.getByte("key_apply_type", ApplyEntryApplyType.APPLY.getCode());
            mSourceType = arguments.getString("key_source_type");
            mSourceId = arguments.getLong("key_source_id", 0);
            mCategoryId = (Long) arguments.getSerializable("key_category_id");

            String jsonStr = arguments.getString("extra_data");
            // The contract section is shown only when the JSON string is present and parses to a
            // ContractDTO. In both other cases linear_contract_info is hidden.
            if(!Utils.isNullString(jsonStr)){
                 contractDTO = GsonHelper.fromJson(jsonStr,ContractDTO.class);

                if(contractDTO!=null){
                    mTvTitle.setText("租赁合同: "+contractDTO.getContractNumber());
                    mTvDate.setText(DateUtils.changeDate2String1(contractDTO.getContractEndDate()));
                    // Each building entry becomes one line: the building name followed directly by
                    // the apartment name. Newlines go only between entries. For example,
                    // ("A","101") and ("B","202") give "A101\nB202".
                    List<BuildingApartmentDTO> appartmentList =contractDTO.getBuildings();
                    StringBuilder lease_detail=new StringBuilder();
                    for(int i=0,len=appartmentList.size();i<len;i++){
                        BuildingApartmentDTO appartment = appartmentList.get(i);
                        lease_detail.append(appartment.getBuildingName());
                        lease_detail.append(appartment.getApartmentName());
                        if(i<len-1)
                            lease_detail.append("\n");
                    }
                    mTvLeaseDetail.setText(lease_detail);
                }
                else
                    findViewById(R.id.linear_contract_info).setVisibility(View.GONE);
            }else
                findViewById(R.id.linear_contract_info).setVisibility(View.GONE);
        }
        mTvPhone.setText(LocalPreferences.getAccount(getActivity()));
        mTvName.setText(UserCacheSupport.get(getActivity()).getNickName());
        mTvCompany.setText(EntityHelper.getEntityContextDisplay());

        // A page size of 1 asks for at most one contact matching the account. The reply arrives
        // later in onRestComplete, after the fields above are already filled.
        listOrganizationContact(EntityHelper.getEntityContextId(), LocalPreferences.getAccount(getContext()), 1);
    }

    /**
     * The form has no required input. The only editable field is the optional notes, so validation
     * always passes.
     */
    @Override
    public boolean checkValid() {
        return true;
    }

    @Override
    protected EnterpriseApplyEntryCommand packageCmd() {
        EnterpriseApplyEntryCommand cmd = new EnterpriseApplyEntryCommand();
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        // The name is read at submit time. If the contact lookup has already replaced the
        // nickname, the contact's name is sent.
        cmd.setApplyUserName(mTvName.getText().toString());
        cmd.setContactPhone(mTvPhone.getText().toString());
        cmd.setEnterpriseId(EntityHelper.getEntityContextId());
        if(contractDTO!=null)
            cmd.setContractId(contractDTO.getId());
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        cmd.setSizeUnit(ApplyEntrySizeUnit.SQUARE_METERS.getCode());
        cmd.setSourceId(mSourceId);
        cmd.setSourceType(mSourceType);
        // The trimmed company text is set only when non-blank. The call below then sets the
        // enterprise name to the entity context display, and the last call wins.
        if(!Utils.isNullString(mTvCompany.getText().toString().trim()))
            cmd.setEnterpriseName(mTvCompany.getText().toString().trim());
        // The notes are trimmed, and the description is set only when they are non-blank.
        if(!Utils.isNullString(mEtOtherNeeds.getText().toString().trim()))
            cmd.setDescription(mEtOtherNeeds.getText().toString().trim());
        cmd.setEnterpriseName(EntityHelper.getEntityContextDisplay());
        cmd.setEnterpriseId(EntityHelper.getEntityContextId());
        if (mCategoryId != null && mCategoryId != 0) {
        	cmd.setCategoryId(mCategoryId);
        }
        return cmd;
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.btn_submit:
                    if(checkValid()){
                        int state = mStvTextView.getState();
                        // Unlike the other forms, there is no second state check inside the block.
                        // A button in state 1 goes straight to state 2 and commit.
                        if(state == 1){
                            synchronized (this) {
	                            mStvTextView.updateState(2);
	                            commit();
                            }
                        }
                    }
                    break;
            }
        }
    };


    /**
     * 根据关键字搜索联系人信息
     *
     * @param organizationId 公司id
     * @param keywords       关键字
     * @param pageSize       页大小
     */
    private void listOrganizationContact(Long organizationId, String keywords, Integer pageSize) {
        ListOrganizationContactCommand cmd = new ListOrganizationContactCommand();
        cmd.setOrganizationId(organizationId);
        cmd.setKeywords(keywords);
        cmd.setPageSize(pageSize);

        ListOrganizationContactsRequest request = new ListOrganizationContactsRequest(getContext(), cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        ListOrganizationContactsRestResponse listOrganizationContactsRestResponse = ((ListOrganizationContactsRestResponse) response);
        ListOrganizationContactCommandResponse listOrganizationContactCommandResponse = listOrganizationContactsRestResponse.getResponse();
        if (listOrganizationContactCommandResponse!= null && CollectionUtils.isNotEmpty(listOrganizationContactCommandResponse.getMembers())) {
            List<OrganizationContactDTO> listOrganizationContactCommandResponses = listOrganizationContactCommandResponse.getMembers();
            if (!Utils.isNullString(listOrganizationContactCommandResponses.get(0).getContactName())){
                mTvName.setText(listOrganizationContactCommandResponses.get(0).getContactName());
            }
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }
}
