/*
 * Shows the apartment viewing booking form and builds an enterprise entry application from it.
 * onCreate reads the source id, source type, rent type, category id and an optional JSON rental
 * building from the arguments. initViews prefills the user, phone and company, and shows the
 * building and apartment names. On submit, checkValid stores the trimmed inputs, and commit hands
 * packageCmd's command to SettleApplyActivity. Compared with the building form, the remark here is
 * optional, and the command also carries the address id and category id.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.settle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.techpark.expansion.ApplyEntryApplyType;
import com.taltevo.rest.techpark.expansion.ApplyEntrySizeUnit;
import com.taltevo.rest.techpark.expansion.BuildingForRentDTO;
import com.taltevo.rest.techpark.expansion.EnterpriseApplyEntryCommand;

public class BookingHouseFragment extends SettleApplyBaseFragment {
    private CleanableEditText mEtName;
    private CleanableEditText mEtContactPhone;
    private CleanableEditText mEtCompanyName;
    private TextView mTvBuildingName;
    private TextView mTvApartmentNo;
    private CleanableEditText mEtRemark;
    /**
     * Submit control whose integer state gates the click handler below.
     */
    private SubmitTextView mBtnSubmit;

    private long mSourceId;
    private String mSourceType;
    private BuildingForRentDTO mBuildingForRentDTO;
    /**
     * Category id stored by SettleApplyActivity as a serializable Long under "key_category_id"; it
     * may be null.
     */
    private Long mCategoryId;

    /**
     * Trimmed form values written by checkValid and read by packageCmd; they are null before the
     * first validation.
     */
    private String name;
    private String contactPhone;
    private String companyName;
    private String remark;
    /**
     * Defaults to "1"; packageCmd treats only "office_cubicle" specially.
     */
    private String mActionType = "1";

    private byte mApplyType;

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.btn_submit:
                    // Validation runs first. The button state is then read once into the local
                    // state and tested again inside the synchronized block against that same local
                    // value. Only state 1 moves the button to state 2 and commits.
                    if (checkValid()) {
                        int state = mBtnSubmit.getState();
                        if (state == 1) {
                            synchronized (this) {
                                if (state == 1) {
                                    mBtnSubmit.updateState(2);
                                    commit();
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static BookingHouseFragment newInstance(Bundle bundle) {
        // The bundle passed in becomes the fragment's arguments, read back in onCreate.
        BookingHouseFragment myFragment = new BookingHouseFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // A missing apply type falls back to APPLY's code.
            mApplyType = bundle.getByte(SettleApplyActivity.KEY_APPLY_TYPE, ApplyEntryApplyType.APPLY.getCode());
            mSourceType = bundle.getString(SettleApplyActivity.KEY_SOURCE_TYPE);
            mSourceId = bundle.getLong(SettleApplyActivity.KEY_SOURCE_ID, 0);
            // A missing "rentType" gives "1", which packageCmd treats as an ordinary rent type.
            mActionType = bundle.getString("rentType", "1");
            // The cast works because the activity stores a Long under this key; a missing or null
            // entry leaves mCategoryId null.
            mCategoryId = (Long) getArguments().getSerializable("key_category_id");
            String extraData = bundle.getString(SettleApplyActivity.EXTRA_DATA);
            // EXTRA_DATA is optional. Without it there is no rental building, so no names are
            // shown and no address id is sent.
            if (!Utils.isNullString(extraData)) {
                mBuildingForRentDTO = GsonHelper.fromJson(extraData, BuildingForRentDTO.class);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booking_house, container, false);
    }

    @Override
    public void commit() {
        // Re-validates and sends only when the host is SettleApplyActivity.
        if (checkValid() && getActivity() instanceof SettleApplyActivity) {
            ((SettleApplyActivity)getActivity()).request(packageCmd());
        }
    }

    @Override
    protected void initViews() {
        setTitle("预约看房");

        mEtName = (CleanableEditText) findViewById(R.id.et_name);
        mEtContactPhone = (CleanableEditText) findViewById(R.id.et_contact_phone);
        mEtCompanyName = (CleanableEditText) findViewById(R.id.et_company_name);
        mTvBuildingName = (TextView) findViewById(R.id.tv_building_name);
        mTvApartmentNo = (TextView) findViewById(R.id.tv_apartment_no);
        mEtRemark = (CleanableEditText) findViewById(R.id.et_remark);
        mBtnSubmit = (SubmitTextView) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(mMildClickListener);

        // Prefill from the cached user name, the stored account and the current entity display
        // name.
        mEtName.setText(UserCacheSupport.get(getContext()).getNickName());
        mEtContactPhone.setText(LocalPreferences.getAccount(getContext()));
        mEtCompanyName.setText(EntityHelper.getEntityContextDisplay());

        // Building and apartment names come from the parsed rental DTO; without it the layout's
        // text stays.
        if(mBuildingForRentDTO != null) {
            mTvBuildingName.setText(mBuildingForRentDTO.getBuildingName());
            mTvApartmentNo.setText(mBuildingForRentDTO.getApartmentName());
        }

        // Caps the remark at 200 through ValidatorUtil, using the given prompt text.
        ValidatorUtil.lengthFilter(getContext(), mEtRemark, 200, "最多输入100个汉字");

        mEtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Strips newlines as they are typed; for example "a\nb" becomes "ab" with the
                // cursor at 2. The re-entrant callback from setText finds no newline and ends.
                if (str.contains("\n")) {
                    str = str.replaceAll("\n", "");//去掉字符串中的enter
                    mEtRemark.setText(str);
                    mEtRemark.setSelection(str.length());
                }
            }
        });
    }

    @Override
    protected boolean checkValid() {
        // Every field is read and trimmed before the checks, so the stored values are current even
        // on failure.
        name = mEtName.getText().toString().trim();
        contactPhone = mEtContactPhone.getText().toString().trim();
        companyName = mEtCompanyName.getText().toString().trim();
        remark = mEtRemark.getText().toString().trim();

        // Checks stop at the first empty field with a toast. The remark is not checked, so it may
        // be empty, and packageCmd then leaves the description unset.
        if (Utils.isNullString(name)) {
            ToastManager.toast(getActivity(), "请输入用户姓名");
            return false;
        }

        if (Utils.isNullString(contactPhone)) {
            ToastManager.toast(getActivity(), "请输入手机号码");
            return false;
        }

        if (Utils.isNullString(companyName)) {
            ToastManager.toast(getActivity(), "请输入公司名称");
            return false;
        }

        return true;
    }

    @Override
    protected EnterpriseApplyEntryCommand packageCmd() {
        EnterpriseApplyEntryCommand cmd = new EnterpriseApplyEntryCommand();
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        // mSourceId fills both the source id and the lease building id.
        cmd.setSourceId(mSourceId);
        cmd.setApplyUserName(name);
        cmd.setContactPhone(contactPhone);
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        cmd.setSizeUnit(ApplyEntrySizeUnit.SQUARE_METERS.getCode());
        cmd.setLeaseBuildingId(mSourceId);
        // The apartment is identified by the rent DTO's address id. Without extra data the
        // address id is left unset.
        if (mBuildingForRentDTO != null) {
            cmd.setAddressId(mBuildingForRentDTO.getAddressId());
        }
        cmd.setEnterpriseId(EntityHelper.getEntityContextId());

        // "office_cubicle" is sent as the source type itself; any other rent type uses the type
        // from the arguments.
        if (mActionType != null && mActionType.equals("office_cubicle")) {
            cmd.setSourceType(mActionType);
        } else {
            cmd.setSourceType(mSourceType);
        }

        // Company name and remark are set only when they are non-empty.
        if(!Utils.isNullString(companyName)) {
            cmd.setEnterpriseName(companyName);
        }

        if(!Utils.isNullString(remark)) {
            cmd.setDescription(remark);
        }

        // The zero test unboxes mCategoryId only after the null test, so a null cannot throw here.
        // For example, null or 0 leaves the category unset, while 5 is sent.
        if (mCategoryId != null && mCategoryId != 0) {
            cmd.setCategoryId(mCategoryId);
        }

        return cmd;
    }
}
