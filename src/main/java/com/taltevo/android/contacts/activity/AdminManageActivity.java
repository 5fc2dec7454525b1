/*
 * Shows the organization's super administrators in a list and lets the user add, transfer or
 * delete them. onCreate parses the caller's scene contact from JSON, sets up a RecyclerView behind
 * a Progress overlay and requests the admin list. The list callback replaces
 * mOrganizationContactDTOList, moves the entry matching the scene contact's user id to the top and
 * refreshes the adapter. The adapter and the options menu both read that list. The isRunning flag
 * lets only one delete start until the follow-up list refresh finishes, and add and transfer
 * results come back through onActivityResult with request codes 1 and 2.
 */
package com.taltevo.android.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.contacts.rest.AclOrganizationSuperAdministratorsRestResponse;
import com.taltevo.android.contacts.rest.DeleteOrganizationSuperAdministratorsRequest;
import com.taltevo.android.contacts.rest.ListOrganizationSuperAdministratorsRequest;
import com.taltevo.android.contacts.type.SuperAdminAddView;
import com.taltevo.android.contacts.type.TransferSuperAdminView;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.acl.ListServiceModuleAdministratorsCommand;
import com.taltevo.rest.acl.admin.DeleteOrganizationAdminCommand;
import com.taltevo.rest.organization.OrganizationContactDTO;
import com.taltevo.rest.ui.user.SceneContactV2DTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员管理
 */
public class AdminManageActivity extends BaseFragmentActivity implements Progress.Callback {

    /**
     * Intent extra key holding the scene contact as a JSON string; actionActivityForResult writes
     * it and parseArgument reads it back.
     */
    private static final String KEY_SCENE_CONTACT = "scene_contact";

    private static final String TAG = AdminManageActivity.class.getSimpleName();

    private AdminManageActivity mActivity;
    private Progress mProgress;
    private FrameLayout mContainer;
    private RecyclerView mRvContent;

    /**
     * Set only when the launching intent carries extras; its user id decides which admin is pinned
     * to row 0 after each list load.
     */
    private SceneContactV2DTO mSceneContactV2DTO;

    /**
     * Set true only when a delete starts; cleared by every list-request outcome and by delete
     * failures, so after a successful delete it stays true until the refreshed list arrives.
     */
    private boolean isRunning = false;

    /**
     * The scene contact travels as a JSON string, and the result returns to the given fragment's
     * onActivityResult under requestCode.
     */
    public static void actionActivityForResult(Fragment fragment, String sceneContact, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), AdminManageActivity.class);
        intent.putExtra(KEY_SCENE_CONTACT, sceneContact);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_manage);
        // Every exit reports RESULT_OK to the caller, whether or not anything changed. It is set
        // here because a result set once finish() has run no longer reaches the caller.
        setResult(RESULT_OK);

        // Must be set before initViews, which uses mActivity as the context for the layout manager
        // and Progress.
        mActivity = this;
        // Order matters: the list callback started in initData reads mSceneContactV2DTO and uses
        // mProgress and the adapter, so parsing and view setup have to come first.
        parseArgument();
        initViews();
        initLisntener();
        initData();
    }

    // 解析参数
    private void parseArgument() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing extra becomes "" rather than null before it is handed to GsonHelper.
                String sceneJson = bundle.getString(KEY_SCENE_CONTACT, "");
                mSceneContactV2DTO = GsonHelper.fromJson(sceneJson, SceneContactV2DTO.class);
            }
        }
    }

    // 实例化UI
    private void initViews() {
        mContainer = (FrameLayout) findViewById(R.id.container);
        mRvContent = (RecyclerView)findViewById(R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // mMyAdapter is a field initializer, so it already exists when onCreate runs.
        mRvContent.setAdapter(mMyAdapter);

        mProgress = new Progress(mActivity, this);
        // The overlay stays in the loading state until the list callback switches it to success,
        // empty, error or network-blocked.
        mProgress.attach(mContainer, mRvContent);
        mProgress.loading();
    }

    // 监听事件
    private void initLisntener() {

    }

    // 加载数据
    private void initData() {
        this.setTitle("管理员管理");
        listOrganizationSuperAdministrators();
    }

    // RecyclerView的适配器
    private RecyclerView.Adapter mMyAdapter = new RecyclerView.Adapter() {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder myViewHolder = null;
            if (viewType == 1) {
                // 管理员我
                View inflate = LayoutInflater.from(mActivity).inflate(R.layout.item_admin_manage_myself, null);
                myViewHolder = new MyViewHolder(inflate, mMyAdapter);
            } else if (viewType == 2) {
                // 管理员
                View inflate = LayoutInflater.from(mActivity).inflate(R.layout.item_admin_manage_other, null);
                myViewHolder = new AdminViewHolder(inflate, mMyAdapter);
            } else if (viewType == 3) {
                // 管理员数量
                View inflate = LayoutInflater.from(mActivity).inflate(R.layout.item_admin_manage_count, null);
                myViewHolder = new CountViewHolder(inflate, mMyAdapter);
            }
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // For admin rows the adapter position equals the list index, since the footer is
            // always last.
            int viewType = getItemViewType(position);
            if (viewType == 1) {
                // 管理员我
                OrganizationContactDTO dto  = mOrganizationContactDTOList.get(position);
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.bindData(dto);
            } else if (viewType == 2) {
                // 管理员
                OrganizationContactDTO dto  = mOrganizationContactDTOList.get(position);
                AdminViewHolder adminViewHolder = (AdminViewHolder) holder;
                adminViewHolder.bindData(dto);
            } else if (viewType == 3) {
                // 管理员数量
                CountViewHolder countViewHolder = (CountViewHolder) holder;
                countViewHolder.bindData(mOrganizationContactDTOList);
            }
        }

        @Override
        public int getItemCount() {
            return mOrganizationContactDTOList == null ? 1 : mOrganizationContactDTOList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = 3;
            if (mOrganizationContactDTOList !=null && mOrganizationContactDTOList.size() > 0) {
                if (position == 0) {
                    viewType = 1;
                } else {
                    if (mOrganizationContactDTOList.size() != position) {
                        viewType = 2;
                    }
                }
            }
            return viewType;
        }
    };

    /**
     * Replaced wholesale by each list response, and read at call time by the adapter, the add menu
     * and the transfer button.
     */
    private List<OrganizationContactDTO> mOrganizationContactDTOList = new ArrayList<>();

    // 获取当前项目管理的所有管理员
    private void listOrganizationSuperAdministrators() {
        // Owner and organization id are both the current entity context id.
        ListServiceModuleAdministratorsCommand cmd = new ListServiceModuleAdministratorsCommand();
        cmd.setOwnerType("EhOrganizations"); // type写死
        cmd.setOwnerId(EntityHelper.getEntityContextId());
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        ListOrganizationSuperAdministratorsRequest request = new ListOrganizationSuperAdministratorsRequest(mActivity, cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                // Clearing the flag here is what re-enables deletion after a successful delete,
                // whose own callback leaves it set.
                isRunning = false;
                AclOrganizationSuperAdministratorsRestResponse restResponse = (AclOrganizationSuperAdministratorsRestResponse) response;
                mOrganizationContactDTOList = restResponse.getResponse();
                if (null != mOrganizationContactDTOList && mOrganizationContactDTOList.size() > 0) {
                    mProgress.loadingSuccess();
                    // Moves the entry whose target id equals the scene contact's user id to index
                    // 0, e.g. [A, B, Me] becomes [Me, A, B]. The break right after remove/add is
                    // needed because continuing a for-each over an ArrayList that was just
                    // modified throws ConcurrentModificationException.
                    for (OrganizationContactDTO dto : mOrganizationContactDTOList) {
                        if (mSceneContactV2DTO.getUserId().equals(dto.getTargetId())) {
                            boolean isSuccess = mOrganizationContactDTOList.remove(dto);
                            if (isSuccess) {
                                mOrganizationContactDTOList.add(0, dto);
                            }
                            break;
                        }
                    }
                    mMyAdapter.notifyDataSetChanged();
                } else {
                    // A null or empty response shows the Progress empty state instead of
                    // refreshing the rows.
                    mProgress.loadingSuccessButEmpty();
                }
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
                mProgress.error();
                isRunning = false;
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case QUIT:
                        // A QUIT state is shown as a blocked network and also releases the delete
                        // guard.
                        mProgress.networkblocked();
                        isRunning = false;
                        break;
                    default:
                        break;
                }
            }
        });
        executeRequest(request.call());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes from the add chooser and reloads the list so the new admins appear. Code 2
        // comes from the transfer chooser and closes this screen with RESULT_OK.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ToastManager.show(mActivity, "添加成功");
            listOrganizationSuperAdministrators();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void todoAfterNetworkBlocked() {

    }

    @Override
    public void todoAfterEmpty() {

    }

    @Override
    public void todoAfterError() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_manage, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_add:
                // 新增
                ArrayList<String> stringArrayList = new ArrayList<>();
                if (mOrganizationContactDTOList != null) {
                    for (OrganizationContactDTO dto : mOrganizationContactDTOList) {
                        stringArrayList.add(String.valueOf(dto.getContactToken()));
                    }
                }
                SuperAdminAddView.actionMultiChooseContacts(mActivity, 1, stringArrayList, false);
                break;
        }

        // The parent handler still runs for every item, the handled add action included.
        return super.onOptionsItemSelected(item);
    }

    // 管理员我的holder
    private class MyViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView.Adapter mAdapter;
        private CircleImageView mCivHeader;
        private TextView mTvName;
        private TextView mTvJobPosition;// 岗位
        private TextView mTvTrans;

        public MyViewHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView);
            mAdapter = adapter;

            mCivHeader = (CircleImageView) itemView.findViewById(R.id.civ_header);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvJobPosition = (TextView) itemView.findViewById(R.id.tv_job_position);
            mTvTrans = (TextView) itemView.findViewById(R.id.tv_trans);
        }

        public void bindData(final OrganizationContactDTO dto) {
            RequestManager.applyPortrait(mCivHeader, R.drawable.default_avatar_person, dto.getAvatar());
            mTvName.setText(dto.getContactName());
            // Utils.isNullString decides whether there is a job position; without one the view is
            // GONE, so the row collapses instead of leaving a blank line.
            if (!Utils.isNullString(dto.getJobPosition())) {
                mTvJobPosition.setText(dto.getJobPosition());
                mTvJobPosition.setVisibility(View.VISIBLE);
            } else {
                mTvJobPosition.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind. The token list is built at click time, so it
            // reflects the latest refresh, and the chooser is started with request code 2.
            mTvTrans.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    ArrayList<String> stringArrayList = new ArrayList<>();
                    for (OrganizationContactDTO contactDTO : mOrganizationContactDTOList) {
                        stringArrayList.add(String.valueOf(contactDTO.getContactToken()));
                    }
                    TransferSuperAdminView.actionClickChooseContacts(mActivity, stringArrayList, 2);
                }
            });
        }
    }

    // 管理员的holder
    private class AdminViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView.Adapter mAdapter;
        private CircleImageView mCivHeader;
        private TextView mTvName;
        private TextView mTvJobPosition;// 岗位
        private ImageView mIvTrash;

        public AdminViewHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView);
            mAdapter = adapter;

            mCivHeader = (CircleImageView) itemView.findViewById(R.id.civ_header);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvJobPosition = (TextView) itemView.findViewById(R.id.tv_job_position);
            mIvTrash = (ImageView) itemView.findViewById(R.id.iv_trash);
        }

        public void bindData(final OrganizationContactDTO dto) {
            RequestManager.applyPortrait(mCivHeader, R.drawable.default_avatar_person, dto.getAvatar());
            mTvName.setText(dto.getContactName());
            if (!Utils.isNullString(dto.getJobPosition())) {
                mTvJobPosition.setText(dto.getJobPosition());
                mTvJobPosition.setVisibility(View.VISIBLE);
            } else {
                mTvJobPosition.setVisibility(View.GONE);
            }

            // 删除
            mIvTrash.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    ArrayList<BottomDialogItem> bottomDialogItems = new ArrayList<>();
                    bottomDialogItems.add(new BottomDialogItem(0, "删除管理员 " + dto.getContactName(), 2));
                    bottomDialogItems.add(new BottomDialogItem(1, "删除", 1));
                    BottomDialog bottomDialog = new BottomDialog(mActivity, bottomDialogItems, new BottomDialog.OnBottomDialogClickListener() {
                        @Override
                        public void onClick(BottomDialogItem item) {
                            switch (item.getId()) {
                                case 1:
                                    // 删除
                                    if(!isRunning) {//代表当前列表不在刷新中
                                        synchronized (this) {

                                            if (!isRunning) {//让删除的动作只启动一次
                                                isRunning = true;

                                                DeleteOrganizationAdminCommand cmd = new DeleteOrganizationAdminCommand();
                                                cmd.setOwnerType("EhOrganizations"); // type写死
                                                cmd.setOwnerId(EntityHelper.getEntityContextId());
                                                cmd.setOrganizationId(EntityHelper.getEntityContextId());
                                                // The row's contact token is what identifies the
                                                // admin to delete.
                                                cmd.setContactToken(dto.getContactToken());
                                                DeleteOrganizationSuperAdministratorsRequest request = new DeleteOrganizationSuperAdministratorsRequest(itemView.getContext(), cmd);
                                                request.setRestCallback(new RestCallback() {
                                                    @Override
                                                    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                                                        // isRunning stays true here. The reload started
                                                        // below clears it in its callbacks, so no further
                                                        // delete can begin until the list reflects the
                                                        // removal.
                                                        hideProgress();
                                                        ToastManager.show(mActivity, "删除成功");
                                                        listOrganizationSuperAdministrators();
                                                        return true;
                                                    }

                                                    @Override
                                                    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
                                                        hideProgress();
                                                        ToastManager.show(mActivity, "删除失败");
                                                        isRunning = false;
                                                        return true;
                                                    }

                                                    @Override
                                                    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                                                        switch (state) {
                                                            // RUNNING shows a blocking "删除中" progress message.
                                                            // QUIT is treated like an error: it hides the
                                                            // progress, shows the failure toast and releases the
                                                            // guard.
                                                            case RUNNING:
                                                                showProgress("删除中");
                                                                break;
                                                            case QUIT:
                                                                hideProgress();
                                                                ToastManager.show(mActivity, "删除失败");
                                                                isRunning = false;
                                                                break;
                                                        }
                                                    }
                                                });
                                                RestRequestManager.addRequest(request.call(), this);
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    });
                    bottomDialog.show();
                }
            });

        }
    }

    // 管理员数量的holder
    private class CountViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView.Adapter mAdapter;
        private final TextView mTvCount;

        public CountViewHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView);

            mAdapter = adapter;
            mTvCount = (TextView) itemView.findViewById(R.id.tv_count);
        }

        public void bindData(List<OrganizationContactDTO> contactDTOList) {
            // Formats R.string.total_count with the list size, using 0 when the list is null.
            mTvCount.setText(itemView.getResources().getString(R.string.total_count, contactDTOList == null ? 0 : contactDTOList.size()));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests registered under this activity's string tag before the base
        // teardown runs.
        RestRequestManager.cancelAll(this.toString());
        super.onDestroy();
    }
}
