/*
 * Settle-in application form. The user types a name, an optional company, a size and optional
 * notes, and only the phone is filled from the local account. The "rentType" argument picks
 * between workstation count and area. It changes the unit label, the input hint and the source
 * type that packageCmd sends. The submit button follows the same 1-to-2 state step before commit
 * as the other forms in this package.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.settle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.rest.techpark.expansion.ApplyEntryApplyType;
import com.taltevo.rest.techpark.expansion.ApplyEntrySizeUnit;
import com.taltevo.rest.techpark.expansion.EnterpriseApplyEntryCommand;

/**
 * 入住申请界面
 */
public class SettleApplyInFragment extends SettleApplyBaseFragment{
    private TextView mTvPhone;
    private CleanableEditText mEtName;
    private CleanableEditText mEtCompany;
    private CleanableEditText mEtAreaNeeds;
    private CleanableEditText mEtOtherNeeds;
    private SubmitTextView mStvTextView;
    
    /**
     * Shows "工位" when mActionType is "office_cubicle" and "平米" for every other value.
     */
    private TextView mTvUnit;//"工位"或"平米"

    private byte mApplyType;
    private String mSourceType;
    private long mSourceId;
    /**
     * Defaults to "1" when the fragment has no arguments, and also when the "rentType" key is
     * absent (see the getString default below). Any value other than "office_cubicle" selects the
     * area mode.
     */
    private String mActionType = "1";
    private Long mCategoryId;

    /**
     * Factory that attaches the given bundle as arguments. initViews reads its keys later.
     */
    public static SettleApplyInFragment newInstance(Bundle args){
        SettleApplyInFragment fragment = new SettleApplyInFragment();
        fragment.setArguments(args);
        return fragment;
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_enterprise_community_settle_apply_in, container, false);
	}

	@Override
    protected void initViews() {
        setTitle(R.string.apply_settle_down);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvUnit = (TextView) findViewById(R.id.tv_unit);
        mEtName = (CleanableEditText) findViewById(R.id.et_name);
        mEtCompany = (CleanableEditText) findViewById(R.id.et_company);
        mEtAreaNeeds = (CleanableEditText) findViewById(R.id.et_area_needs);
        mEtOtherNeeds = (CleanableEditText) findViewById(R.id.et_other_needs);
        mStvTextView = (SubmitTextView) findViewById(R.id.btn_submit);
        mStvTextView.setOnClickListener(mMildClickListener);

        if(getArguments() != null){
            mApplyType = getArguments().getByte("key_apply_type", ApplyEntryApplyType.APPLY.getCode());
            mSourceType = getArguments().getString("key_source_type");
            mSourceId = getArguments().getLong("key_source_id", 0);
            // For example, rentType "office_cubicle" gives the workstation label and hint. A
            // missing key gives "1", which selects the area label and hint.
            mActionType = getArguments().getString("rentType", "1");
            mCategoryId = (Long) getArguments().getSerializable("key_category_id");
        }
        
        if (mActionType != null && mActionType.equals("office_cubicle")){
        	mTvUnit.setText("工位");
        	mEtAreaNeeds.setHint(getString(R.string.please_enter_the_stations_count));
        }else{
        	mTvUnit.setText("平米");
        	mEtAreaNeeds.setHint(getString(R.string.please_enter_the_area_requirements));
        }
        
        mTvPhone.setText(LocalPreferences.getAccount(getActivity()));
    }

    @Override
    public boolean checkValid() {
        boolean valid = true;
        // The checks run in order and stop at the first failure, so only one toast shows. An empty
        // name is reported before an empty size.
        if(TextUtils.isEmpty(mEtName.getText())){
            ToastManager.toast(getActivity(), R.string.please_enter_your_name);
            valid = false;
        }else if(TextUtils.isEmpty(mEtAreaNeeds.getText().toString().replace(".", ""))){
            ToastManager.toast(getActivity(), R.string.please_enter_the_area_requirements);
            valid = false;
        }
        return valid;
    }

    @Override
    protected EnterpriseApplyEntryCommand packageCmd() {
        EnterpriseApplyEntryCommand cmd = new EnterpriseApplyEntryCommand();
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setSourceId(mSourceId);
        cmd.setApplyUserName(mEtName.getText().toString());
        cmd.setContactPhone(mTvPhone.getText().toString());
        // The typed size is parsed as a double, so "3" becomes 3.0 in either mode.
        cmd.setAreaSize(Double.valueOf(mEtAreaNeeds.getText().toString()));
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        // The size unit is square meters whichever mActionType is active.
        cmd.setSizeUnit(ApplyEntrySizeUnit.SQUARE_METERS.getCode());
        cmd.setEnterpriseId(EntityHelper.getEntityContextId());
        // In workstation mode the source type sent is the literal "office_cubicle". Otherwise it
        // is the "key_source_type" argument, which may be null.
        if (mActionType != null && mActionType.equals("office_cubicle")){
        	cmd.setSourceType(mActionType);
        }else{
        	cmd.setSourceType(mSourceType);
        }
        // The company and the notes are optional. Each is set only when its field is non-empty.
        if (!TextUtils.isEmpty(mEtCompany.getText())) {
			cmd.setEnterpriseName(mEtCompany.getText().toString());
		}
        if (!TextUtils.isEmpty(mEtOtherNeeds.getText())) {
        	cmd.setDescription(mEtOtherNeeds.getText().toString());
        }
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
                        // Only state 1 submits. Switching to state 2 before commit stops repeat
                        // clicks from reaching commit.
                        if(state == 1){
                        	synchronized (this) {
	                            if(state == 1){
	                                mStvTextView.updateState(2);
	                                commit();
	                            }
                            }
                        }
                    }
                    break;
            }
        }
    };
}
