/*
 * Shows the general approvals that an owner can submit as a swipe-refreshable list, and opens the
 * matching form when a row is tapped. onCreateView inflates the layout, puts the Progress
 * placeholder into its loading state, then builds the adapter from the fragment arguments and
 * starts the first load. The adapter sends a ListGeneralApprovalCommand as a REST request tagged
 * with the fragment's toString(). Its callbacks reach back into loadSuccess, loadSuccessButEmpty,
 * error or netwrokBlock, which switch the Progress state and stop the refresh spinner.
 * Swipe-to-refresh and the Progress retry buttons all call loadData again.
 */
package com.taltevo.android.oa.approval.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.approval.rest.ListAvailableGeneralApprovalsRequst;
import com.taltevo.android.router.Route;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.common.EntityType;
import com.taltevo.rest.general_approval.GeneralApprovalDTO;
import com.taltevo.rest.general_approval.GeneralFormSourceType;
import com.taltevo.rest.general_approval.ListAvailableGeneralApprovalsRestResponse;
import com.taltevo.rest.general_approval.ListGeneralApprovalCommand;
import com.taltevo.rest.general_approval.ListGeneralApprovalResponse;

import java.util.List;

public class ApprovalListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
        , Progress.Callback {

    /**
     * Argument keys read by ApprovalListAdapter.setArgument from the bundle passed to newInstance.
     */
    private static final String KEY_OWNER_ID = "ownerId";
    private static final String KEY_OWNER_TYPE = "ownerType";
    private static final String KEY_MODULE_ID = "moduleId";
    private static final String KEY_MODULE_TYPE = "moduleType";
    private static final String KEY_PROJECT_ID = "projectId";
    private static final String KEY_PROJECT_TYPE = "projectType";
    private static final String KEY_STATUS = "status";

    /**
     * setArgument reads getArguments() without a null check, so callers should pass a non-null
     * bundle here.
     */
    public static void newInstance(Context context, Bundle bundle) {
        FragmentLaunch.launch(context, ApprovalListFragment.class.getName(), bundle);
    }

    private Activity mActivity;
    private ViewGroup mRootView;
    private SwipeRefreshLayout mSrlRefreshLayout;
    private FrameLayout mContainer;
    private ViewGroup mContentContainer;
    private Progress mProgress;
    private RecyclerView mRvApprovalList;
    private ApprovalListAdapter mApprovalListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_approval_list, null);
        initialize();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // The tag matches the one used in listGeneralApproval, so any request still in flight is
        // dropped and its callbacks do not touch views that are being torn down.
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Null before onCreateView has run; otherwise it rebinds the current rows when the
        // fragment comes back to the front.
        if (mApprovalListAdapter != null) {
            mApprovalListAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * The order matters: initData starts a load whose callbacks use mProgress and
     * mSrlRefreshLayout, and it also needs mRvApprovalList, all of which initViews assigns.
     */
    private void initialize() {
        mActivity = getActivity();
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        mSrlRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.srl_refresh_layout);
        mSrlRefreshLayout.setColorSchemeResources(R.color.sdk_color_theme);

        mContainer = (FrameLayout) mRootView.findViewById(R.id.container);
        mContentContainer = (ViewGroup) mRootView.findViewById(R.id.content_container);
        mRvApprovalList = (RecyclerView) mRootView.findViewById(R.id.recycler_view_approval_list);

        // Progress toggles between mContainer and mContentContainer; loading() stays shown until
        // one of the result methods below replaces it.
        mProgress = new Progress(getContext(), this);
        mProgress.attach(mContainer, mContentContainer);
        mProgress.loading();
    }

    private void initListeners() {
        mSrlRefreshLayout.setOnRefreshListener(this);
    }

    private void initData() {
        mRvApprovalList.setLayoutManager(new LinearLayoutManager(mActivity));
        // Adds an 8dp gap above the first row only; onDraw just delegates and draws nothing extra.
        mRvApprovalList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // Rows other than position 0 leave outRect untouched, so they get no offset.
                if (itemPosition == 0) {
                    outRect.top = StaticUtils.dpToPixel(8);
                }
            }
        });

        mApprovalListAdapter = new ApprovalListAdapter(this);
        // Must precede loadData, because listGeneralApproval builds its command from the fields
        // that setArgument fills.
        mApprovalListAdapter.setArgument(getArguments());
        mRvApprovalList.setAdapter(mApprovalListAdapter);

        mApprovalListAdapter.loadData();
    }

    @Override
    public void onRefresh() {
        // The spinner started by the swipe is cleared by whichever result method the request's
        // callback reaches.
        mApprovalListAdapter.loadData();
    }

    public void loadSuccess() {
        mProgress.loadingSuccess();
        mSrlRefreshLayout.setRefreshing(false);
    }

    public void loadSuccessButEmpty() {
        mProgress.loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon, "无可提交的申请", null);
        mSrlRefreshLayout.setRefreshing(false);
    }

    public void netwrokBlock() {
        mProgress.networkblocked(R.drawable.uikit_blankpage_no_wifi_icon, "网络链接异常，请稍后再试", "重试");
        mSrlRefreshLayout.setRefreshing(false);
    }

    public void error() {
        mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "网络链接异常，请稍后再试", "重试");
        mSrlRefreshLayout.setRefreshing(false);
    }

    @Override
    public void todoAfterEmpty() {

    }

    @Override
    public void todoAfterError() {
        // The retry button on the error page and the one on the network-blocked page both repeat
        // the same request.
        mApprovalListAdapter.loadData();
    }

    @Override
    public void todoAfterNetworkBlocked() {
        mApprovalListAdapter.loadData();
    }

    /**
     * Binds one GeneralApprovalDTO into a row and keeps it so the click listener acts on the item
     * currently bound.
     */
    private static class ApprovalListItemViewHolder extends RecyclerView.ViewHolder {

        private Context mContext;
        private View mView;
        private GeneralApprovalDTO mGeneralApprovalDTO;
        private NetworkImageView ivApprovalIcon;
        private TextView tvApprovalTitle;
        private View mDivider;

        public ApprovalListItemViewHolder(Context context, View itemView) {
            super(itemView);

            this.mContext = context;
            this.mView = itemView;

            ivApprovalIcon = (NetworkImageView) mView.findViewById(R.id.niv_approval_icon);
            tvApprovalTitle = (TextView) mView.findViewById(R.id.tv_approval_title);
            mDivider = mView.findViewById(R.id.divider);
        }

        public void bindData(GeneralApprovalDTO itemData) {

            // A new listener is attached on each bind, and it reads this field, so a recycled
            // holder always opens its latest item.
            this.mGeneralApprovalDTO = itemData;

            // approval_custom_icon is passed together with the icon URL as the row's default
            // image.
            RequestManager.applyPortrait(ivApprovalIcon, R.drawable.approval_custom_icon,
                    itemData.getIconUrl());
            tvApprovalTitle.setText(itemData.getApprovalName());
            mView.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // One fixed approval name is matched by an exact string compare and opens the
                    // punch exception screen. Every other approval goes to the form-creation route
                    // with its owner, its id as sourceId, the GENERAL_APPROVE source-type code and
                    // its name as displayName.
                    if ("打卡异常".equals(mGeneralApprovalDTO.getApprovalName())) {
                        FragmentLaunch.launch(mContext, PunchExceptionApprovalFragment.class.getName());
                    } else {
                        Route route = new Route.Builder(mContext)
                                .path("zl://form/create")
                                .withParam("ownerId", mGeneralApprovalDTO.getOwnerId())
                                .withParam("ownerType", mGeneralApprovalDTO.getOwnerType())
                                .withParam("sourceId", mGeneralApprovalDTO.getId())
                                .withParam("sourceType", GeneralFormSourceType.GENERAL_APPROVE.getCode())
                                .withParam("displayName", mGeneralApprovalDTO.getApprovalName())
                                .build();
                        Router.open(route);
                    }
                }
            });
        }

        public void hideDivider() {
            // INVISIBLE rather than GONE keeps the divider's space, so the last row has the same
            // height as the others.
            mDivider.setVisibility(View.INVISIBLE);
        }

        public void showDivider() {
            mDivider.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Acts both as the list adapter and as the REST callback for its own requests; it reports
     * results through the fragment's result methods.
     */
    private static class ApprovalListAdapter extends RecyclerView.Adapter implements RestCallback {

        /**
         * Null until the first non-empty response arrives; getItemCount treats null as zero rows.
         */
        private List<GeneralApprovalDTO> mDtoList;

        private long mOwnerId;
        private String mOwnerType;
        private long mModuleId;
        private String mModuleType;
        private long mProjectId;
        private String mProjectType;
        private byte mStatus;

        {
            // Default owner is the current entity context as an organization; setArgument replaces
            // these only when the bundle supplies a value.
            mOwnerId = EntityHelper.getEntityContextId();
            mOwnerType = EntityType.ORGANIZATIONS.getCode();
        }

        private ApprovalListFragment fragment;

        public ApprovalListAdapter(ApprovalListFragment fragment) {
            this.fragment = fragment;
        }

        private void setArgument(Bundle bundle) {
            // -1 marks a missing value: a bundle without ownerId returns -1, so the default from
            // the initializer is kept.
            long ownerId = bundle.getLong(KEY_OWNER_ID, -1);
            if (ownerId != -1) {
                mOwnerId = ownerId;
            }
            String ownerType = bundle.getString(KEY_OWNER_TYPE);
            if (ownerType != null) {
                mOwnerType = ownerType;
            }

            // Unlike the owner fields, these are always overwritten, becoming -1 or null when
            // absent; the command builders then skip the -1 values.
            mModuleId = bundle.getLong(KEY_MODULE_ID, -1);
            mModuleType = bundle.getString(KEY_MODULE_TYPE);
            mProjectId = bundle.getLong(KEY_PROJECT_ID, -1);
            mProjectType = bundle.getString(KEY_PROJECT_TYPE);
            mStatus = bundle.getByte(KEY_STATUS, (byte) -1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_approval_list, null);
            ApprovalListItemViewHolder approvalListItemViewHolder = new ApprovalListItemViewHolder(fragment.getContext(), view);

            return approvalListItemViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ApprovalListItemViewHolder approvalListItemViewHolder = (ApprovalListItemViewHolder) holder;
            GeneralApprovalDTO generalApprovalDTO = mDtoList.get(position);
            approvalListItemViewHolder.bindData(generalApprovalDTO);

            // For example, with 3 items the last index 2 satisfies 2 >= 3 - 1 and hides its
            // divider, while indexes 0 and 1 show theirs.
            if (position >= getItemCount() - 1) {
                approvalListItemViewHolder.hideDivider();
            } else {
                approvalListItemViewHolder.showDivider();
            }
        }

        @Override
        public int getItemCount() {
            return mDtoList == null ? 0 : mDtoList.size();
        }

        public void loadData() {
            listGeneralApproval();
        }

        /**
         * Builds the same command as listGeneralApproval but without the status filter, and
         * returns the request's API key without sending anything.
         */
        public String getApiKey() {
            ListGeneralApprovalCommand cmd = new ListGeneralApprovalCommand();
            cmd.setOwnerId(mOwnerId);
            cmd.setOwnerType(mOwnerType);
            if (mModuleId != -1) {
                cmd.setModuleId(mModuleId);
            }
            cmd.setModuleType(mModuleType);
            if (mProjectId != -1) {
                cmd.setProjectId(mProjectId);
            }
            cmd.setProjectType(mProjectType);

            ListAvailableGeneralApprovalsRequst request = new ListAvailableGeneralApprovalsRequst(
                    TaltevoApp.getContext(), cmd);
            return request.getApiKey();
        }

        public void listGeneralApproval() {
            ListGeneralApprovalCommand cmd = new ListGeneralApprovalCommand();
            cmd.setOwnerId(mOwnerId);
            cmd.setOwnerType(mOwnerType);
            // Ids and status still at the -1 sentinel are left unset on the command, while the
            // type strings are set even when null.
            if (mModuleId != -1) {
                cmd.setModuleId(mModuleId);
            }
            cmd.setModuleType(mModuleType);
            if (mProjectId != -1) {
                cmd.setProjectId(mProjectId);
            }
            cmd.setProjectType(mProjectType);
            if (mStatus != -1) {
                cmd.setStatus(mStatus);
            }

            ListAvailableGeneralApprovalsRequst request = new ListAvailableGeneralApprovalsRequst(
                    TaltevoApp.getContext(), cmd);
            request.setRestCallback(this);
            // The fragment's toString() is the tag that onDestroyView cancels.
            RestRequestManager.addRequest(request.call(), fragment.toString());
        }

        @Override
        public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
            // Detaches this adapter so the finished request holds no further reference to it.
            request.setRestCallback(null);
            ListGeneralApprovalResponse listGeneralAprovalResponse
                    = ((ListAvailableGeneralApprovalsRestResponse) response).getResponse();
            updateData(listGeneralAprovalResponse);

            return false;
        }

        private void updateData(ListGeneralApprovalResponse listGeneralAprovalResponse) {
            // A null response or an empty list shows the empty page; in that case mDtoList keeps
            // whatever rows it held before.
            if (listGeneralAprovalResponse != null && listGeneralAprovalResponse.getDtos().size() > 0) {
                this.mDtoList = listGeneralAprovalResponse.getDtos();
                notifyDataSetChanged();
                fragment.loadSuccess();
            } else {
                fragment.loadSuccessButEmpty();
            }
        }

        @Override
        public boolean onRestError(RestRequestBase request, int errorCode, String message) {
            // Any REST error code leads to the same error page, whose retry calls loadData.
            request.setRestCallback(null);
            fragment.error();
            return false;
        }

        @Override
        public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
            switch (restState) {
                // On QUIT, rows that are already loaded stay visible and only the spinner stops;
                // with no rows the network-blocked page is shown instead.
                case QUIT:
                    request.setRestCallback(null);
                    if (mDtoList != null && mDtoList.size() > 0) {
                        notifyDataSetChanged();
                        fragment.mSrlRefreshLayout.setRefreshing(false);
                    } else {
                        fragment.netwrokBlock();
                    }
                default:
                    break;
            }
        }
    }

}
