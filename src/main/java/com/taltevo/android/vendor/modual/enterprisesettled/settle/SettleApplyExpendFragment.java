/*
 * Expansion-rent form. The phone, name and company are read-only and filled from the local
 * account, the cached user and the current entity context, so the user enters only an area and
 * optional notes. On submit the click listener validates the area, switches the submit button from
 * state 1 to 2 and calls commit. commit builds an EnterpriseApplyEntryCommand from the fields and
 * launch arguments.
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
import com.taltevo.android.cache.UserCacheSupport;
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
 * 扩租界面
 */
public class SettleApplyExpendFragment extends SettleApplyBaseFragment{
    private TextView mTvPhone;
    private TextView mTvName;
    private TextView mTvCompany;
    private TextView mTvUnit;
    private CleanableEditText mEtAreaNeeds;
    private CleanableEditText mEtOtherNeeds;
    private SubmitTextView mStvTextView;

    /**
     * Filled from the launch arguments in initViews. If there are no arguments, these keep their
     * Java defaults: 0, null, 0 and null.
     */
    private byte mApplyType;
    private String mSourceType;
    private long mSourceId;
    private Long mCategoryId;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_enterprise_community_settle_apply_expand, container, false);
	}

	@Override
    protected void initViews() {
        setTitle(R.string.expansion_rent);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvCompany = (TextView) findViewById(R.id.tv_company);
        mTvUnit = (TextView) findViewById(R.id.tv_unit);
        mEtAreaNeeds = (CleanableEditText) findViewById(R.id.et_area_needs);
        mEtOtherNeeds = (CleanableEditText) findViewById(R.id.et_other_needs);
        mStvTextView = (SubmitTextView) findViewById(R.id.btn_submit);
        mStvTextView.setOnClickListener(mMildClickListener);

        if(getArguments() != null){
            mApplyType = getArguments().getByte("key_apply_type", ApplyEntryApplyType.APPLY.getCode());
            mSourceType = getArguments().getString("key_source_type");
            mSourceId = getArguments().getLong("key_source_id", 0);
            // A category id of null or 0 leaves the command's category id unset in packageCmd.
            mCategoryId = (Long) getArguments().getSerializable("key_category_id");
        }
        
        // This form always measures in square meters, which matches the size unit sent in
        // packageCmd.
        mTvUnit.setText("平米");
        mEtAreaNeeds.setHint(getString(R.string.please_enter_the_area_requirements));

        mTvPhone.setText(LocalPreferences.getAccount(getActivity()));
        mTvName.setText(UserCacheSupport.get(getActivity()).getNickName());
        mTvCompany.setText(EntityHelper.getEntityContextDisplay());
    }

    @Override
    public boolean checkValid() {
        boolean valid = true;
        // Dots are stripped before the emptiness test, so an input of "." or ".." counts as empty
        // and fails validation.
        if(TextUtils.isEmpty(mEtAreaNeeds.getText().toString().replace(".", ""))){
            ToastManager.toast(getActivity(), R.string.please_enter_the_area_requirements);
            valid = false;
        }
        return valid;
    }

    @Override
    protected EnterpriseApplyEntryCommand packageCmd() {
        EnterpriseApplyEntryCommand cmd = new EnterpriseApplyEntryCommand();
        cmd.setApplyUserName(mTvName.getText().toString());
        // checkValid has already rejected blank input. For example, "12.5" is sent as 12.5.
        cmd.setAreaSize(Double.valueOf(mEtAreaNeeds.getText().toString()));
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        cmd.setContactPhone(mTvPhone.getText().toString());
        // The description is set only when the notes field is non-empty.
        if (!TextUtils.isEmpty(mEtOtherNeeds.getText())) {
        	cmd.setDescription(mEtOtherNeeds.getText().toString());
		}
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setSourceId(mSourceId);
        cmd.setSizeUnit(ApplyEntrySizeUnit.SQUARE_METERS.getCode());
        cmd.setEnterpriseId(EntityHelper.getEntityContextId());
        cmd.setSourceType(mSourceType);
        // The company text comes from the entity context display. It is copied only when it is
        // non-empty.
        if (!TextUtils.isEmpty(mTvCompany.getText())) {
        	cmd.setEnterpriseName(mTvCompany.getText().toString());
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
                    // checkValid runs here and runs again inside commit. A failed check shows its
                    // toast here and never reaches commit.
                    if(checkValid()){
                        int state = mStvTextView.getState();
                        // Only a button in state 1 submits. Moving it to state 2 before commit
                        // makes later clicks read a state other than 1 and skip.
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
