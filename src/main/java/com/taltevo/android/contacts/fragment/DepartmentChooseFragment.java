/*
 * Lists the child organizations of one parent, read from OrganizationCache, so the user can pick a
 * department. The parent id arrives in the arguments, and 0 or less means the top level. Each row
 * compares its id with the organization path saved in LocalPreferences to mark the current
 * selection or its ancestors. A row's drill-down link asks DepartmentChooseActivity to open the
 * next level for that id. A row click saves the chosen path and id, returns the id as RESULT_OK
 * and finishes the host activity.
 */
package com.taltevo.android.contacts.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.cache.OrganizationCache;
import com.taltevo.android.contacts.activity.DepartmentChooseActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.organization.OrganizationDTO;

import java.util.Arrays;
import java.util.List;

/**
 * 部门选择Fragment
 */
public class DepartmentChooseFragment extends BaseFragment {

    /**
     * Bundle key for the parent organization id; a row click also uses it as the result extra key,
     * so the caller reads the chosen id under the same name.
     */
    private static final String KEY_ORGANIZATION_ID = "organization_id";
    private static final String TAG = DepartmentChooseFragment.class.getSimpleName();

    /**
     * 上级组织ID，大于0时显示该组织的下级部门
     */
    private long mOrganizationId;

    private View mView;
    private RecyclerView mRecyclerView;

    /**
     * Children of mOrganizationId, filled in initData; null until then, which getItemCount treats
     * as zero rows.
     */
    private List<OrganizationDTO> mOrganizationDTOList;

    /**
     * bundle(long) --> organizationId
     */
    public static BaseFragment newInstant(long organizationId){
        // Only the id goes into the arguments; parseArguemtn reads it back with default 0, which
        // means the top level.
        BaseFragment fragment = new DepartmentChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_ORGANIZATION_ID, organizationId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_department_choose, null);
        return  mView;
    }

    @Override
    public void onDestroyView() {
        // Cancels every pending request queued under this fragment's toString() tag before the
        // view is torn down.
        RestRequestManager.cancelAll(this.toString());
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the id must be parsed before initData queries the cache, and the adapter
        // must be attached in initViews before initData calls notifyDataSetChanged.
        parseArguemtn();
        initViews();
        intiListener();
        initData();
    }

    /**
     * 解析传递过来的参数
     */
    private void parseArguemtn() {
        Bundle bundle = getArguments();
        if (null != bundle){
            mOrganizationId = bundle.getLong(KEY_ORGANIZATION_ID, 0);
        }
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // mMyAdapter is a field initializer, so it already exists here even though the list is
        // still null and shows no rows.
        mRecyclerView.setAdapter(mMyAdapter);

    }

    private void intiListener() {
    }

    private void initData() {
        //根据parentId从本地拿到列表，展示
        mOrganizationDTOList = OrganizationCache.queryChildrens(getContext(), mOrganizationId);
        // A positive id means a sub-level, so the parent's cached name becomes the title; 0 or a
        // negative id shows the generic prompt. Example: newInstant(7) titles the screen with
        // organization 7's name and lists its children.
        if (mOrganizationId > 0){
            OrganizationDTO organization = OrganizationCache.query(getContext(), mOrganizationId);
            setTitle(organization.getName());
        } else {
            setTitle("请选择部门");
        }
        // The list reference was replaced above, so the adapter must be told to rebind everything.
        mMyAdapter.notifyDataSetChanged();

    }

    /**
     * The host must be a DepartmentChooseActivity; any other activity makes this cast throw
     * ClassCastException.
     */
    @Override
    public void setTitle(String title) {
        ((DepartmentChooseActivity)getActivity()).setTitle(title);
    }

    /**
     * Reads mOrganizationDTOList directly and passes itself to each holder so that a row click can
     * refresh every row.
     */
    private RecyclerView.Adapter mMyAdapter = new RecyclerView.Adapter() {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_department_choose, null);
            return new MyViewHolder(view, getActivity());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            OrganizationDTO organizationDTO = mOrganizationDTOList.get(position);
            myViewHolder.bindData(this, organizationDTO);
        }

        @Override
        public int getItemCount() {
            return mOrganizationDTOList == null ? 0: mOrganizationDTOList.size();
        }
    };

    /**
     * Static holder that keeps the host Activity instead of the fragment; it reads and writes the
     * selection in LocalPreferences and reaches DepartmentChooseActivity through casts.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {

        private Activity activity;

        private CheckBox mCheckBox;
        private TextView tvDepartmentName;
        private TextView tvIsCheckedDepartments;
        private LinearLayout linearEnterSubDepartments;
        private TextView tvEnterSubDepartments;

        public MyViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;

            mCheckBox = (CheckBox)itemView.findViewById(R.id.cb_checkbox);
            tvDepartmentName = (TextView)itemView.findViewById(R.id.tv_department_name);
            tvIsCheckedDepartments = (TextView)itemView.findViewById(R.id.tv_is_checked_departments);
            linearEnterSubDepartments = (LinearLayout)itemView.findViewById(R.id.linear_enter_sub_departments);
            tvEnterSubDepartments = (TextView)itemView.findViewById(R.id.tv_enter_sub_departments);
        }

        public void bindData(RecyclerView.Adapter adapter, OrganizationDTO organizationDTO) {
            tvDepartmentName.setText(organizationDTO.getName());

            //选择框的显示
            String path = LocalPreferences.getString(activity, "department_organization_path", "");
            Long id = organizationDTO.getId();
            // Every run of non-digits splits the saved path into id strings. For a path like
            // "/1/5/12" the segments are "", "1", "5", "12": row 12 is the selection itself
            // (checked), rows 1 and 5 are its ancestors (unchecked, hint text shown), and any
            // other row is plain.
            String[] segments = path.split("\\D+");
            String idText = String.valueOf(id);
            if (segments.length > 0 && segments[segments.length - 1].equals(idText)){
                mCheckBox.setChecked(true);
                tvIsCheckedDepartments.setVisibility(View.GONE);
            } else if (Arrays.asList(segments).contains(idText)) {
                mCheckBox.setChecked(false);
                tvIsCheckedDepartments.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setChecked(false);
                tvIsCheckedDepartments.setVisibility(View.GONE);
            }

            //查看下级部门
            if (null != organizationDTO.getChildrens() && organizationDTO.getChildrens().size() > 0){
                // The link shows only for organizations with at least one child in their DTO.
                linearEnterSubDepartments.setVisibility(View.VISIBLE);
            } else {
                linearEnterSubDepartments.setVisibility(View.GONE);
            }
            // The listener is attached even when the link is hidden; a click passes this row's id
            // to the activity's addFragment.
            linearEnterSubDepartments.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    DepartmentChooseActivity departmentChooseActivity = (DepartmentChooseActivity) activity;
                    departmentChooseActivity.addFragment(id);
                }
            });

            //布局点击
            itemView.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // A row click ends the screen: the choice is persisted, the rows are refreshed
                    // and the id goes back to the caller.
                    mCheckBox.setChecked(true);
                    // Stores the selection so that the last-segment check on later binds marks this
                    // item.
                    LocalPreferences.saveString(activity, "department_organization_path", organizationDTO.getPath());
                    // The id is stored apart from the path; the result extra below reads it back
                    // from here, with 0 as the default.
                    LocalPreferences.saveLong(activity, "department_organization_id", id);
                    // Rebinding all rows unchecks the row that was selected before.
                    adapter.notifyDataSetChanged();

                    Intent intent = new Intent();
                    intent.putExtra(KEY_ORGANIZATION_ID, LocalPreferences.getLong(activity, "department_organization_id", 0));
                    // RESULT_OK and finish return the chosen id to whoever started the activity
                    // for a result.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });

        }
    }
}
