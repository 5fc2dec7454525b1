/*
 * Builds one department row from an OrganizationDTO and, when enabled, opens a nested enterprise
 * contacts screen for that department on tap. The layout is inflated lazily on the first getView
 * call. That call looks up the child views, attaches the click handler and copies the name, parent
 * name, id and path out of the DTO into fields. Later calls return the same view. The click
 * handler reads those copied fields at tap time, so it depends on initData having run.
 */
package com.taltevo.android.contacts.widget.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.contacts.fragment.NewContactsFragment;
import com.taltevo.android.contacts.type.ContactsType;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.organization.OrganizationDTO;

public class DepartmentView {


    private static final String TAG = DepartmentView.class.getSimpleName();
    private View mContainer;
    private Context mContext;
    private String mDepartmentName;
    private String mParentDepartmentName;
    private TextView mTvDepartment;
    private TextView mTvParentDepartment;
    private OrganizationDTO mOrganizationDTO;
    private Long mId;
    private String mPath;
    private View mView;
    private NetworkImageView mNivDetail;
    private View mDivider;
    /**
     * Defaults to true, but both constructors overwrite it, and the two-argument constructor
     * passes false.
     */
    private boolean mDepartmentClickable = true;

    private String mScene;

    public DepartmentView(Context context, OrganizationDTO organizationitem, boolean departmentClickable) {
        this.mContext = context;
        this.mOrganizationDTO = organizationitem;
        this.mDepartmentClickable = departmentClickable;
    }

    public DepartmentView(Context context, OrganizationDTO organizationitem) {
        this(context, organizationitem, false);
    }

    public View getView() {
        if (mView != null) {
            return mView;
        } else {
            // Inflated without a parent, so the caller decides where the row is attached.
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_department, null);
            initView();
            initListener();
            initData();

            return mView;

        }
    }

    /**
     * With a null DTO the copied fields stay null, so the parent line is hidden and the click
     * guard rejects every tap.
     */
    private void initData() {

        if (mOrganizationDTO != null) {
            mDepartmentName = mOrganizationDTO.getName();
            mParentDepartmentName = mOrganizationDTO.getParentName();
            mId = mOrganizationDTO.getId();
            mPath = mOrganizationDTO.getPath();
        }

        mTvDepartment.setText(mDepartmentName);

        if (TextUtils.isEmpty(mParentDepartmentName)) {
            mTvParentDepartment.setVisibility(View.GONE);
        } else {
            mTvParentDepartment.setText(mParentDepartmentName);
            mTvParentDepartment.setVisibility(View.VISIBLE);
        }


    }

    private void initListener() {
        mContainer.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {

                // All four checks must hold. For example, id 12 with a non-empty path on a
                // clickable row launches, while id 0, a null id or an empty path does nothing. The
                // organization is passed as JSON together with the enterprise contact type.
                if (mId != null && mId > 0 && !TextUtils.isEmpty(mPath) && mDepartmentClickable) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_organization", GsonHelper.toJson(mOrganizationDTO));
                    bundle.putBoolean("key_index", false);
                    bundle.putSerializable("key_contact_type", ContactsType.ENTERPRISE);
                    FragmentLaunch.launch(v.getContext(), NewContactsFragment.class.getName(), bundle);
                }

            }
        });
    }

    private void initView() {
        mContainer = mView.findViewById(R.id.container);
        mTvDepartment = (TextView) mView.findViewById(R.id.tv_department);
        mTvParentDepartment = (TextView) mView.findViewById(R.id.tv_parent_department);
        mNivDetail = (NetworkImageView) mView.findViewById(R.id.niv_detail);

        // The detail icon mirrors the click flag, so only rows that can navigate show it.
        if (mDepartmentClickable) {
            mNivDetail.setVisibility(View.VISIBLE);
        } else {
            mNivDetail.setVisibility(View.GONE);
        }

        mDivider = mView.findViewById(R.id.divider);
    }

    /**
     * mDivider is assigned only inside initView, so getView must be called before showDivider or
     * hideDivider.
     */
    public void showDivider() {
        mDivider.setVisibility(View.VISIBLE);
    }

    public void hideDivider() {
        mDivider.setVisibility(View.GONE);

    }
}
