/*
 * Shows the detail of one attendance approval request (leave, punch exception or overtime), found
 * by a request token, and offers the actions the caller's query type allows. Callers start it
 * through the static launchers, which pass the token and a query type byte. onResume calls
 * onRefresh, which loads the approval log and flow. onRestComplete then routes each response by
 * request id to fill the header, the status badge, the action bar and the list. The three action
 * buttons start a new application, open the reject screen, or send an approval. Child results and
 * this screen's own setResult(RESULT_OK) tell the caller that the data changed.
 */
package com.taltevo.android.vendor.modual.attendanceapproval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.oa.punch.activity.AskingForLeavesActivity;
import com.taltevo.android.oa.punch.activity.AskingForOverworkActivity;
import com.taltevo.android.oa.punch.activity.PunchAbnormalApplyActivity;
import com.taltevo.android.oa.punch.utils.PunchUtils;
import com.taltevo.android.oa.punch.widget.ZlActionView;
import com.taltevo.android.rest.approval.ApproveApprovalRequestBySceneRequest;
import com.taltevo.android.rest.approval.ListApprovalLogAndFlowOfRequestBySceneRequest;
import com.taltevo.android.rest.techpark.punch.GetDayPunchLogsRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.attendanceapproval.adapter.AttendanceApprovalDetailAdapter;
import com.taltevo.android.vendor.modual.attendanceapproval.fragment.AttendanceApprovalRejectFragment;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.ApprovalLogAndFlowOfRequestDTO;
import com.taltevo.rest.approval.ApprovalQueryType;
import com.taltevo.rest.approval.ApprovalStatus;
import com.taltevo.rest.approval.ApprovalType;
import com.taltevo.rest.approval.ApproveApprovalRequesBySceneCommand;
import com.taltevo.rest.approval.ListApprovalLogAndFlowOfRequestBySceneCommand;
import com.taltevo.rest.approval.ListApprovalLogAndFlowOfRequestBySceneResponse;
import com.taltevo.rest.techpark.punch.GetDayPunchLogsCommand;
import com.taltevo.rest.techpark.punch.PunchGetDayPunchLogsRestResponse;
import com.taltevo.rest.techpark.punch.PunchLogsDay;
import com.taltevo.rest.ui.approval.ApprovalListApprovalLogAndFlowOfRequestBySceneRestResponse;

import java.util.Date;
import java.util.List;

public class AttendanceApprovalDetailActivity extends BaseFragmentActivity implements RestCallback, ZlActionView.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
UiSceneView.OnUiSceneRetryListener {
    private static final String TAG = AttendanceApprovalDetailActivity.class.getSimpleName();

    /**
     * Extra key for the query type. The token travels under the literal key "requestToken", which
     * the launchers and initIntent must keep in step.
     */
    private static final String QUERY_TYPE = "queryType";

    /**
     * Request ids set with request.setId and switched on in onRestComplete and onRestError, so the
     * three values must stay distinct.
     */
    private static final int LOG_AND_FLOW = 1;
    private static final int PUNCH_LOG = 2;
    private static final int AGREEMENT = 3;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mLinearReason;
    private TextView mTvDate;
    private TextView mTvStatus;
    private TextView mTvReson;
    private ZlActionView mEavApprove;
    private RecyclerView mRecyclerView;
    private FrameLayout mFrameContainer;
    private UiSceneView mUiSceneView;

    /**
     * Token of the approval request, read from the intent. It is sent in the log-and-flow and
     * approve commands and handed to the reject fragment.
     */
    private String mRequstToken;
    /**
     * Punch date in milliseconds from the last log-and-flow response. The exception flow turns it
     * into a Date, and onFirstActionClick returns early for an exception while it is null.
     */
    private Long mPunchDate;
    private Integer mPunchIntervalNo;
    /**
     * Approval type code from the last response. It stays null until a load succeeds, and while it
     * is null the first action does nothing.
     */
    private Byte mType;
    private AttendanceApprovalDetailAdapter mExamineApproveAdapter;
    private AttendanceApprovalDetailActivity mActivity;
    // 请求类型
    private byte mQueryType;

    /**
     * Uses query type 0, which initView maps to showing only the first action.
     */
    public static void actionActivity(Context context, String requstToken) {
        actionActivity(context, requstToken, (byte) 0);
    }

    /**
     * A null or empty token only shows a toast, and no activity is started.
     */
    public static void actionActivity(Context context, String requestToken, byte queryType) {
        if (TextUtils.isEmpty(requestToken)) {
            ToastManager.showToastShort(context, R.string.punch_non_existent_data);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("requestToken", requestToken);
        intent.putExtra(QUERY_TYPE, queryType);
        intent.setClass(context, AttendanceApprovalDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转审批详情
     * @param activity
     * @param requestCode
     * @param requestToken
     */
    public static void actionActivityForResult(Activity activity, int requestCode, String requestToken) {
        // Uses query type 0, like actionActivity, but starts for a result so the caller receives
        // the RESULT_OK that this screen sets.
        actionActivityForResult(activity, requestCode, requestToken, (byte) 0);
    }

    /**
     * 跳转审批详情
     * @param activity
     * @param requestCode
     * @param requestToken
     * @param queryType
     */
    public static void actionActivityForResult(Activity activity, int requestCode, String requestToken, byte queryType) {
        // A null or empty token only shows a toast, and nothing is started.
        if (TextUtils.isEmpty(requestToken)) {
            ToastManager.showToastShort(activity, R.string.punch_non_existent_data);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("requestToken", requestToken);
        intent.putExtra(QUERY_TYPE, queryType);
        intent.setClass(activity, AttendanceApprovalDetailActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_detail);
        mActivity = this;
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads, including the first one, because onCreate itself never requests
        // data. Returning from a child screen therefore shows the updated status.
        onRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and super.onActivityResult is reached only inside this
        // branch. Request code 2002, used by the punch exception screen, has no case here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 请假申请
                case 2001:
                    // 加班申请
                case 2004:
                    // A new leave or overtime application was submitted, so the OK result passes
                    // to the caller and this detail closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
                // 驳回
                case 2005:
                    // After a rejection the screen stays open with OK set, and the reload in
                    // onResume shows the new status.
                    setResult(RESULT_OK);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // Order matters. initView reads mQueryType, so the intent is read first; listeners need
        // views; and initData creates the adapter the list uses.
        initIntent();
        initView();
        initListener();
        initData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        mRequstToken = intent.getStringExtra("requestToken");
        mQueryType = intent.getByteExtra(QUERY_TYPE, (byte) 0);
    }

    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);

        mLinearReason = (LinearLayout) findViewById(R.id.linear_reason);
        mTvReson = (TextView) findViewById(R.id.tv_reason);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mEavApprove = (ZlActionView) findViewById(R.id.eav_approve);
        mEavApprove.setTextColor(ZlActionView.Position.SECOND, getResources().getColor(R.color.sdk_color_001));
        mEavApprove.setBackgroundColor(ZlActionView.Position.SECOND, getResources().getColor(R.color.sdk_color_007));
        mEavApprove.setTextColor(ZlActionView.Position.THIRD, getResources().getColor(R.color.sdk_color_001));
        mEavApprove.setBackgroundColor(ZlActionView.Position.THIRD, getResources().getColor(R.color.sdk_color_014));
        // 按请求类型决定显示哪些操作按钮
        switch (mQueryType) {
            case 0: {
                mEavApprove.setVisibility(ZlActionView.Position.FIRST, true);
                mEavApprove.setVisibility(ZlActionView.Position.SECOND, false);
                mEavApprove.setVisibility(ZlActionView.Position.THIRD, false);
            }
            break;
            case 1: {
                mEavApprove.setVisibility(ZlActionView.Position.FIRST, false);
                mEavApprove.setVisibility(ZlActionView.Position.SECOND, true);
                mEavApprove.setVisibility(ZlActionView.Position.THIRD, true);
            }
            break;
            case 2: {
                mEavApprove.setVisibility(ZlActionView.Position.FIRST, false);
                mEavApprove.setVisibility(ZlActionView.Position.SECOND, false);
                mEavApprove.setVisibility(ZlActionView.Position.THIRD, false);
            }
            break;
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mFrameContainer = (FrameLayout) findViewById(R.id.frame_container);

        // The scene view wraps the swipe layout to show loading, empty and failed states, and it
        // is placed inside the frame container.
        mUiSceneView = new UiSceneView(mActivity, mSwipeRefreshLayout);
        mUiSceneView.setEmptyImage(R.drawable.ic_success);
        mUiSceneView.setEmptyMsg(R.string.meeting_appointment_tips0);
        mFrameContainer.addView(mUiSceneView.getView());
    }

    private void initListener() {
        mEavApprove.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mUiSceneView.setOnRetryListener(this);
    }

    private void initData() {
        mExamineApproveAdapter = new AttendanceApprovalDetailAdapter(mActivity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mExamineApproveAdapter);
    }

    /**
     * 获取当天的打卡记录
     */
    private void getDayPunchLogs(String date) {
        // The caller supplies the date already formatted as a string, and the enterprise id comes
        // from the current entity context.
        GetDayPunchLogsCommand cmd = new GetDayPunchLogsCommand();
        cmd.setEnterpirseId(EntityHelper.getEntityContextId());
        cmd.setQueryDate(date);
        GetDayPunchLogsRequest request = new GetDayPunchLogsRequest(this, cmd);
        request.setId(PUNCH_LOG);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * 获取审批日志和审批流程
     */
    private void loadDataForLogAndFlow() {
        // With an empty token no request is sent, so no callback follows.
        if (!TextUtils.isEmpty(mRequstToken)) {
            ListApprovalLogAndFlowOfRequestBySceneCommand cmd = new ListApprovalLogAndFlowOfRequestBySceneCommand();
            cmd.setSceneToken(SceneHelper.getToken());
            cmd.setRequestToken(mRequstToken);
            ListApprovalLogAndFlowOfRequestBySceneRequest request = new ListApprovalLogAndFlowOfRequestBySceneRequest(this, cmd);
            request.setId(LOG_AND_FLOW);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    /**
     * Approves the request within the current scene. The reply is handled in the AGREEMENT case of
     * onRestComplete.
     */
    private void approveApprovalRequestByScene() {
        ApproveApprovalRequesBySceneCommand cmd = new ApproveApprovalRequesBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setRequestToken(mRequstToken);
        ApproveApprovalRequestBySceneRequest request = new ApproveApprovalRequestBySceneRequest(mActivity, cmd);
        request.setId(AGREEMENT);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case LOG_AND_FLOW:
                ApprovalListApprovalLogAndFlowOfRequestBySceneRestResponse approvalListApprovalLogAndFlowOfRequestBySceneRestResponse = (ApprovalListApprovalLogAndFlowOfRequestBySceneRestResponse) response;
                if (null != approvalListApprovalLogAndFlowOfRequestBySceneRestResponse) {
                    ListApprovalLogAndFlowOfRequestBySceneResponse listApprovalLogAndFlowOfRequestBySceneResponse = approvalListApprovalLogAndFlowOfRequestBySceneRestResponse.getResponse();
                    if (null != listApprovalLogAndFlowOfRequestBySceneResponse) {
                        String title = listApprovalLogAndFlowOfRequestBySceneResponse.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            // Title lines map to the header fields. For example, "A\nB\nC" gives
                            // reason A and date "B\nC"; lines after the third are dropped, and a
                            // single line fills only the reason.
                            String[] titles = title.split("\n");
                            int length = titles.length;
                            if (length == 1) {
                                mTvReson.setText(titles[0]);
                            } else if (length == 2) {
                                mTvReson.setText(titles[0]);
                                mTvDate.setText(titles[1]);
                            } else {
                                mTvReson.setText(titles[0]);
                                mTvDate.setText(titles[1] + "\n" + titles[2]);
                            }
                        }
                        // 忘打卡需要
                        mPunchDate = listApprovalLogAndFlowOfRequestBySceneResponse.getPunchDate();
                        // Interval number, needed together with the punch date when opening the
                        // exception form.
                        mPunchIntervalNo = listApprovalLogAndFlowOfRequestBySceneResponse.getPunchIntervalNo();
                        // The type picks both the screen title here and the form that the first
                        // action opens. An unmatched type keeps the current title.
                        mType = listApprovalLogAndFlowOfRequestBySceneResponse.getApproveType();
                        if (null != mType) {
                            // 请假
                            if (mType.byteValue() == ApprovalType.ABSENCE.getCode()) {
                                setTitle(R.string.punch_asking_for_leaves_table);
                                //补卡
                            } else if (mType.byteValue() == ApprovalType.EXCEPTION.getCode()) {
                                setTitle(R.string.punch_abnormal_apply_table);
                                // 加班
                            } else if (mType.byteValue() == ApprovalType.OVERTIME.getCode()) {
                                setTitle(R.string.punch_asking_for_overwork_table);
                            }
                        }

                        // Sets the badge and action bar by status. Rejected gives a red badge and
                        // the bar only for query type 0. Agreed hides the bar. Any other status
                        // hides the badge and shows the bar only when the query type equals the
                        // WAITING_FOR_APPROVE code.
                        Byte approvalStatus = listApprovalLogAndFlowOfRequestBySceneResponse.getApprovalStatus();
                        mTvStatus.setText(PunchUtils.getApprovalStatus(approvalStatus));
                        mTvStatus.setVisibility(View.VISIBLE);
                        if (approvalStatus.byteValue() == ApprovalStatus.REJECTION.getCode()) {
                            if (mQueryType == 0) {
                                mEavApprove.setVisibility(View.VISIBLE);
                            } else {
                                mEavApprove.setVisibility(View.GONE);
                            }
                            mTvStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_red));
                            mTvStatus.setVisibility(View.VISIBLE);
                        } else if (approvalStatus.byteValue() == ApprovalStatus.AGREEMENT.getCode()){
                            mEavApprove.setVisibility(View.GONE);
                            mTvStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.sdk_color_014));
                        } else {
                            mTvStatus.setVisibility(View.GONE);
                            if (mQueryType == ApprovalQueryType.WAITING_FOR_APPROVE.getCode()) {
                                mEavApprove.setVisibility(View.VISIBLE);
                            } else {
                                mEavApprove.setVisibility(View.GONE);
                            }
                        }

                        // Re-enables the action bar, which each button press disables, so a reload
                        // after returning from a child screen makes it clickable again.
                        mEavApprove.setEnabled(true);
                        List<ApprovalLogAndFlowOfRequestDTO> approvalLogAndFlowOfRequestList = listApprovalLogAndFlowOfRequestBySceneResponse.getApprovalLogAndFlowOfRequestList();
                        // The success state and the end of the spinner are applied only when the
                        // list is non-null.
                        if (null != approvalLogAndFlowOfRequestList) {
                            updateDataForLogAndFlow(approvalLogAndFlowOfRequestList);
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
                break;
            // 有忘打卡
            case PUNCH_LOG:
                // Runs after the first action on an exception request. The guard there ensures
                // mPunchDate is set. The day's punch logs go to the abnormal apply screen as JSON,
                // together with the date and interval number, under request code 2002.
                PunchGetDayPunchLogsRestResponse restResponse = (PunchGetDayPunchLogsRestResponse)response;
                PunchLogsDay punchLogsDay = restResponse.getResponse();
                PunchAbnormalApplyActivity.actionActivityForResult(mActivity, 2002,
                        new Date(mPunchDate), mPunchIntervalNo, GsonHelper.toJson(punchLogsDay));
                break;
            // 同意
            case AGREEMENT:
                // After approving, the query type becomes 0. The refresh then redraws from the new
                // status, and the caller is told to reload.
                mQueryType  = 0;
                ToastManager.showToastShort(mActivity, R.string.approval_agreed);
                mEavApprove.setVisibility(View.GONE);
                onRefresh();
                setResult(RESULT_OK);
                break;
        }
        return false;
    }

    private void updateDataForLogAndFlow(List<ApprovalLogAndFlowOfRequestDTO> dtoList) {
        // Replaces the adapter's log and flow data, then redraws the whole list.
        mExamineApproveAdapter.setLogAndFlowList(dtoList, true);
        mExamineApproveAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorMessage) {
        // Only load failures show a toast. A failed approval shows just the failed state, and the
        // bar stays disabled until the next successful load.
        switch (request.getId()) {
            case LOG_AND_FLOW:
                ToastManager.showToastShort(mActivity, R.string.meeting_appointment_tips0);
                break;
            case PUNCH_LOG:
                ToastManager.showToastShort(mActivity, R.string.meeting_appointment_tips0);
                break;
        }
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        mSwipeRefreshLayout.setRefreshing(false);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // A request that quits is shown as a failed load, and the refresh spinner stops.
        switch (state) {
            case QUIT:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadDataForLogAndFlow();
    }

    @Override
    public void onUiSceneRetry() {
        onRefresh();
    }

    @Override
    public void onFirstActionClick(TextView view) {
        // Does nothing before a successful load, or for an exception request that has no punch
        // date.
        if (null == mType || (mType.byteValue() == ApprovalType.EXCEPTION.getCode() && null == mPunchDate)) {
            return;
        }
        // Disabled to stop repeated taps, and re-enabled when the next log-and-flow load succeeds.
        mEavApprove.setEnabled(false);
        // 请假
        if (mType.byteValue() == ApprovalType.ABSENCE.getCode()) {
            AskingForLeavesActivity.actionActivityForResult(mActivity, 2001);
            //补卡
        }else if (mType.byteValue() == ApprovalType.EXCEPTION.getCode()) {
            // For an exception request the form is not opened here. The PUNCH_LOG callback opens
            // it once the day's logs arrive.
            getDayPunchLogs(DateUtils.changeDate2String1(new Date(mPunchDate)));
            // 加班
        }else if (mType.byteValue() == ApprovalType.OVERTIME.getCode()) {
            AskingForOverworkActivity.actionActivityForResult(mActivity, 2004);
        }
    }

    @Override
    public void onSecondActionClick(TextView view) {
        // The enabled check blocks a second tap until a reload re-enables the bar.
        if (mEavApprove.isEnabled()) {
            mEavApprove.setEnabled(false);
            Bundle bundle = new Bundle();
            bundle.putString("requestToken", mRequstToken);
            // The reject fragment returns under code 2005, which onActivityResult turns into
            // RESULT_OK for the caller.
            FragmentLaunch.launchForResult(mActivity, AttendanceApprovalRejectFragment.class.getName(), bundle, 2005);
        }
    }

    @Override
    public void onThirdActionClick(TextView view) {
        if (mEavApprove.isEnabled()) {
            mEavApprove.setEnabled(false);
            approveApprovalRequestByScene();
        }
    }
}
