/*
 * Shows a paged list of approval requests for one query type and lets the user approve, reject or
 * open each one. newInstance stores the query type in the arguments; onCreateView reads it back,
 * builds the views, adapter and observer, then calls onRefresh to fetch the first page. Paging is
 * driven by mNextPageAnchor, and binding the last data row asks for the next page. All three
 * request kinds report to this fragment, and the callbacks tell them apart by request id.
 * mCurrentPositin remembers the row whose action is pending, so onActivityResult can drop that row
 * when a detail or reject screen returns RESULT_OK.
 */
package com.taltevo.android.vendor.modual.attendanceapproval.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.approval.ApproveApprovalRequestBySceneRequest;
import com.taltevo.android.rest.approval.ListMyApprovalsBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.attendanceapproval.AttendanceApprovalDetailActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.ApprovalQueryType;
import com.taltevo.rest.approval.ApproveApprovalRequesBySceneCommand;
import com.taltevo.rest.approval.BriefApprovalRequestDTO;
import com.taltevo.rest.approval.ListApprovalRequestBySceneResponse;
import com.taltevo.rest.approval.ListMyApprovalsBySceneCommand;
import com.taltevo.rest.ui.approval.ApprovalListMyApprovalsBySceneRestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 我的审批
 */
public class MyAttendanceApprovalFragment extends BaseFragment implements RestCallback ,UiSceneView.OnUiSceneRetryListener, SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = MyAttendanceApprovalFragment.class.getSimpleName();

    private FragmentActivity mActivity;
    /**
     * These three values are set as request ids, so the shared callbacks can tell a next-page
     * load, a full reload and an approval apart.
     */
    private static final int LOAD = 0; //加载更多
    private static final int CLEAR_AND_LOAD = 1; //重新加载列表
    private static final int AGREEMENT = 2; //同意请求

    private RecyclerView mRecyclerView;
    private LoadingFooter mLoadingFooter;
    private MyApprovalsAdapter mMyApprovalsAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private UiSceneView mUiSceneView;

    private FrameLayout mContainer;

    /**
     * Backs the adapter; one footer row follows it, so adapter positions 0..size-1 equal list
     * indices.
     */
    private List<BriefApprovalRequestDTO> mApprovalRequestList = new ArrayList<>();

    /**
     * Paging cursor: 0 means fetch the first page, a positive value is sent as the anchor, and -1
     * means the server reported no further page.
     */
    private long mNextPageAnchor = 0;

    /**
     * Only a default; onCreateView overwrites it from the "QueryType" argument.
     */
    private byte mQueryType = ApprovalQueryType.WAITING_FOR_APPROVE.getCode();

    /**
     * Index of the row whose detail, approve or reject action is in progress, or -1 when none;
     * before the first reset it holds the int default 0.
     */
    private int mCurrentPositin;

    private int mPageSize = 20;

    /**
     * onCreateView reads "QueryType" from getArguments(), so instances need to be built here to
     * carry that bundle.
     */
    public static Fragment newInstance(byte queryType) {
       Fragment frg = new MyAttendanceApprovalFragment();
        Bundle bundle = new Bundle();
        bundle.putByte("QueryType",queryType);
        frg.setArguments(bundle);
        return frg;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.activity_recycler_view, null);
        mQueryType = getArguments().getByte("QueryType");
        // initData must precede initListener, which registers the observer on the adapter that
        // initData creates; onRefresh comes last so the first page loads into finished views.
        init();
        return mSwipeRefreshLayout;
    }

    private void init() {
        initView();
        initData();
        initListener();
        onRefresh();
    }

    private void initView() {
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sdk_color_theme));
        mRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.recycler_view);

        // Adds the same top gap above every row, the footer row included.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = getResources().getDimensionPixelOffset(R.dimen.my_approval_recycler_item_space);
            }
        });

        // UiSceneView shows the loading, empty and failed states for the recycler view; its view
        // is added to the container below.
        mUiSceneView = new UiSceneView(mActivity, mRecyclerView);
        mUiSceneView.setFailedImage(R.drawable.uikit_blankpage_empty_icon);
        mUiSceneView.setFailedMsg(R.string.load_data_error);

        mContainer = (FrameLayout) mSwipeRefreshLayout.findViewById(R.id.container);
        mContainer.addView(mUiSceneView.getView());
        // The adapter uses this single footer instance as the view of its last row.
        mLoadingFooter = new LoadingFooter(mActivity);
    }

    private void initListener() {
        mUiSceneView.setOnRetryListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mMyApprovalsAdapter.registerAdapterDataObserver( mAdapterDataObserver);
    }

    private void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mMyApprovalsAdapter = new MyApprovalsAdapter();
        mRecyclerView.setAdapter(mMyApprovalsAdapter);
    }


    /**
     * A null list leaves the current rows untouched and returns false; with isClear the new list
     * replaces the old one. The result is that of addAll, so an empty list also returns false.
     */
    public boolean addDataList(List<BriefApprovalRequestDTO> list, boolean isClear) {
        if (null == list) {
            return false;
        }
        if (isClear) {
            mApprovalRequestList.clear();
        }
        return mApprovalRequestList.addAll(list);
    }

    private void listMyApprovalsByScene(int requestId){

        // Once a response has carried no anchor, LOAD is ignored. CLEAR_AND_LOAD still runs and
        // resets the cursor to 0 just below.
        if((mNextPageAnchor == -1) && requestId == LOAD){
            return;
        }

        if(requestId == CLEAR_AND_LOAD){
            mNextPageAnchor = 0;
        }

        // Loading is set before sending, so onBindViewHolder won't start another page while this
        // one is in flight, and the footer row is sized to 48dp on its next bind.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        ListMyApprovalsBySceneCommand cmd = new ListMyApprovalsBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setQueryType(mQueryType);
        // The anchor is only sent when positive, so a reload (cursor 0) asks for the first page.
        if(mNextPageAnchor > 0){
            cmd.setPageAnchor(mNextPageAnchor);
        }

        cmd.setPageSize(mPageSize);
        ListMyApprovalsBySceneRequest request = new ListMyApprovalsBySceneRequest(mActivity, cmd);
        // The id tells onRestComplete whether to append (LOAD) or replace (CLEAR_AND_LOAD).
        request.setId(requestId);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void approveApprovalRequestByScene(String token){
        ApproveApprovalRequesBySceneCommand cmd = new ApproveApprovalRequesBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setRequestToken(token);
        ApproveApprovalRequestBySceneRequest request = new ApproveApprovalRequestBySceneRequest(mActivity, cmd);
        request.setId(AGREEMENT);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Both list ids share the same parsing; they differ only in whether existing rows are
        // cleared.
        switch (request.getId()){
            case LOAD:
            case CLEAR_AND_LOAD:
                ApprovalListMyApprovalsBySceneRestResponse approvalListMyApprovalsBySceneRestResponse = (ApprovalListMyApprovalsBySceneRestResponse) response;
                ListApprovalRequestBySceneResponse listApprovalRequestBySceneResponse = approvalListMyApprovalsBySceneRestResponse.getResponse();
                if (listApprovalRequestBySceneResponse != null) {
                    // An anchor of 1234 makes the next LOAD send 1234; a null anchor stores -1,
                    // which ends paging.
                    mNextPageAnchor = listApprovalRequestBySceneResponse.getNextPageAnchor() == null ? -1 : listApprovalRequestBySceneResponse.getNextPageAnchor();

                    if (listApprovalRequestBySceneResponse.getNextPageAnchor() == null) {
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                    }
                    List<BriefApprovalRequestDTO> approvalRequestList = listApprovalRequestBySceneResponse.getApprovalRequestList();
                    addDataList(approvalRequestList, request.getId() != LOAD);//加载更多时false，非加载更多时true
                }

                // EMPTY is shown here only when a reload brings no response body. An empty list
                // still counts as success, and the adapter observer then switches to EMPTY once
                // notifyDataSetChanged finds no rows.
                if(listApprovalRequestBySceneResponse == null && request.getId() == CLEAR_AND_LOAD) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                } else {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                    mMyApprovalsAdapter.notifyDataSetChanged();
                }

                // Every list response returns the footer to Idle, which collapses its row to 0x0
                // on the next bind.
                mLoadingFooter.setState(LoadingFooter.State.Idle);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            case AGREEMENT:
                // 同意
                ToastManager.showToastShort(mActivity, R.string.approval_agreed);

                // Removes the row whose token this request approved. Resetting to -1 keeps
                // a later result from removing another row.
                String approvedToken = ((ApproveApprovalRequesBySceneCommand) request.getCommand()).getRequestToken();
                // With no token in the command, nothing is removed and the list is not refreshed.
                if(approvedToken != null) {
                    for (int i = 0; i < mApprovalRequestList.size(); i++) {
                        if (approvedToken.equals(mApprovalRequestList.get(i).getRequestToken())) {
                            mApprovalRequestList.remove(i);
                            break;
                        }
                    }
                    mMyApprovalsAdapter.notifyDataSetChanged();
                }

                mCurrentPositin = -1;
                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()){
            // A failed approval only toasts and rebinds; rebinding runs bindData, which re-enables
            // the row's buttons that were disabled on the click.
            case AGREEMENT:
                ToastManager.showToastShort(mActivity, R.string.toast_do_failure);
                mMyApprovalsAdapter.notifyDataSetChanged();
                break;
            default:
                // Any list failure marks the scene failed and sets the footer to Error. Since
                // Error is not Loading, binding the last row again sends another LOAD.
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                mLoadingFooter.setState(LoadingFooter.State.Error);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state){
            case QUIT:
                switch (request.getId()){
                    // A lost connection during an approval clears the pending row and rebinds, so
                    // its buttons come back enabled.
                    case AGREEMENT:
                        ToastManager.showToastShort(mActivity, R.string.toast_net_un_connected);
                        mCurrentPositin = -1;
                        mMyApprovalsAdapter.notifyDataSetChanged();
                        break;
                    default:
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                }
            default:
                break;
        }
    }

    /**
     * Switches to the empty scene whenever notifyDataSetChanged runs on an empty list, which also
     * covers an approval or rejection that removes the last row.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (mApprovalRequestList == null || mApprovalRequestList.size() == 0) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            }
        }
    };

    @Override
    public void onUiSceneRetry() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        listMyApprovalsByScene(CLEAR_AND_LOAD);
    }

    /**
     * Shows one row per list entry plus a footer at index size; view type 2 is the footer and 1 is
     * a data row.
     */
    private class MyApprovalsAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            if (viewType == 2) {
                // Every footer holder wraps the same shared mLoadingFooter view.
                holder = new RecyclerView.ViewHolder(mLoadingFooter.getView()) {
                };
            } else {
                View itemView = LayoutInflater.from(mActivity).inflate(R.layout.recycler_item_my_approval,null);
                holder = new MyApprovalsViewHolder(itemView);
            }
            return holder;

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The footer takes full width and 48dp only while a page is loading; otherwise it is
            // 0x0 and takes no space.
            if (position == mApprovalRequestList.size()) {//底部加载项
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading) {
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(StaticUtils.getDisplayWidth(), StaticUtils.dpToPixel(48));
                    mLoadingFooter.getView().setLayoutParams(lp);
                } else {
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(0, 0);
                    mLoadingFooter.getView().setLayoutParams(lp);
                }
            } else {
                final BriefApprovalRequestDTO briefApprovalRequestDTO = mApprovalRequestList.get(position);
                final MyApprovalsViewHolder vh = (MyApprovalsViewHolder) holder;
                vh.bindData(briefApprovalRequestDTO);

                // With 20 rows, binding position 19 sends LOAD unless a load is already running;
                // listMyApprovalsByScene drops that LOAD itself once the anchor is -1.
                if (position == mApprovalRequestList.size() - 1 && mLoadingFooter.getState() != LoadingFooter.State.Loading) {
                    listMyApprovalsByScene(LOAD);//加载更多
                }

                vh.mRoot.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        // The bound position is stored so onActivityResult can remove this row if
                        // the detail screen returns RESULT_OK; request code 2005 is shared with
                        // the reject screen.
                        mCurrentPositin = position;
                        // The row is disabled against repeated taps until bindData runs for it
                        // again.
                        vh.mRoot.setEnabled(false);
                        vh.mAgreement.setEnabled(false);
                        vh.mReject.setEnabled(false);
                        AttendanceApprovalDetailActivity.actionActivityForResult(mActivity, 2005, briefApprovalRequestDTO.getRequestToken(), mQueryType);
                    }
                });

                vh.mAgreement.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        vh.mRoot.setEnabled(false);
                        vh.mAgreement.setEnabled(false);
                        vh.mReject.setEnabled(false);
                        mCurrentPositin = position;
                        // The approval result removes its row by token, not by this stored
                        // position.
                        approveApprovalRequestByScene(briefApprovalRequestDTO.getRequestToken());
                    }
                });

                vh.mReject.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        vh.mRoot.setEnabled(false);
                        vh.mAgreement.setEnabled(false);
                        vh.mReject.setEnabled(false);
                        mCurrentPositin = position;
                        Bundle bundle = new Bundle();
                        bundle.putString(AttendanceApprovalRejectFragment.REQUEST_TOKEN, briefApprovalRequestDTO.getRequestToken());
                        // The token goes under REQUEST_TOKEN, the key the reject screen reads from
                        // its host activity's extras.
                        FragmentLaunch.launchForResult(mActivity, AttendanceApprovalRejectFragment.class.getName(), bundle, 2005);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == mApprovalRequestList.size() ? 2 : 1;
        }

        @Override
        public int getItemCount() {
            // The extra row is the footer, so the count is at least 1 even when the list is empty.
            return mApprovalRequestList.size() + 1;//增加刷新项
        }
    }

    private class MyApprovalsViewHolder extends RecyclerView.ViewHolder {

        private View mRoot;
        private TextView mTitle;
        private TextView mTime;
        private TextView mContent;
        private TextView mDate;
        private RelativeLayout mApprovalButton;
        private TextView mAgreement;
        private TextView mReject;
        private View mItemSpace;

        public MyApprovalsViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mTitle = (TextView) mRoot.findViewById(R.id.title);
            mTime = (TextView) mRoot.findViewById(R.id.time);
            mContent = (TextView) mRoot.findViewById(R.id.content);
            mDate = (TextView) mRoot.findViewById(R.id.date);
            mApprovalButton = (RelativeLayout) mRoot.findViewById(R.id.approval_button);
            mAgreement = (TextView) mRoot.findViewById(R.id.agreement);
            mReject = (TextView) mRoot.findViewById(R.id.reject);
            mItemSpace = mRoot.findViewById(R.id.item_space);

            // mQueryType is already set when holders are built, so for APPROVED every row has its
            // approve and reject buttons hidden.
            if(mQueryType == ApprovalQueryType.APPROVED.getCode()) {
                mApprovalButton.setVisibility(View.GONE);
            }

        }

        public void bindData(BriefApprovalRequestDTO dto){

            String title = dto.getTitle();
            if(!TextUtils.isEmpty(title)){
                // "Leave\n09:00-18:00" sets title "Leave" and shows the time line; a title without
                // a newline hides the time line. Three or more parts, or an empty title, leave the
                // title and time views as they are.
                String[] titles = title.split("\n");
                int length = titles.length;
                if(length == 1) {
                    mTitle.setText(titles[0]);
                    mTime.setVisibility(View.GONE);
                }else if(length == 2) {
                    mTitle.setText(titles[0]);
                    mTime.setText(titles[1]);
                    mTime.setVisibility(View.VISIBLE);
                }
            }

            mContent.setText(dto.getReason());
            mDate.setText(DateUtils.changeDate2String1(dto.getCreateTime()));

            // Re-enables what the click handlers disabled, so any rebind after an action restores
            // the buttons.
            mAgreement.setEnabled(true);
            mReject.setEnabled(true);
            mRoot.setEnabled(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK removes the row at mCurrentPositin, whatever the request code. For
        // example, rejecting row 3 removes index 3 when the reject screen finishes.
        switch (resultCode){
            case Activity.RESULT_OK:
                if(mCurrentPositin >= 0){
                    mApprovalRequestList.remove(mCurrentPositin);
                }
                break;
            default:
                break;
        }

        // The pending row is cleared and every row rebinds on every result, so a cancelled action
        // also gets its buttons back.
        mCurrentPositin = -1;
        mMyApprovalsAdapter.notifyDataSetChanged();
    }
}
