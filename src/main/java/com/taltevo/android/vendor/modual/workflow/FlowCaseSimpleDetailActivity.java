/*
 * Displays one workflow case's summary and lets the user act on it. Static helpers pack the case
 * id, user type, module id, status and evaluate flag into a Bundle. onCreate reads that Bundle,
 * stacks a scene layer and a module-specific case info view, and requests the case brief. Every
 * REST reply comes back through the RestCallback methods and is routed by request id: a case load,
 * a button fire or a deletion. A successful load is stored in mFlowCaseDetailDto, which the
 * banner, the buttons, the popup, the menu and the click handlers all read afterwards, so they
 * assume a load has already succeeded.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.dialog.ChooseNodeDialog;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.workflow.adapter.ChooseMoreAdapter;
import com.taltevo.android.vendor.modual.workflow.independent.CaseInfoViewMapping;
import com.taltevo.android.vendor.modual.workflow.independent.listener.BaseOnWorkflowButtonListener;
import com.taltevo.android.vendor.modual.workflow.independent.view.BaseCaseInfoView;
import com.taltevo.android.vendor.modual.workflow.rest.DeleteFlowCaseRequest;
import com.taltevo.android.vendor.modual.workflow.rest.FireButtonRequest;
import com.taltevo.android.vendor.modual.workflow.rest.GetFlowCaseBriefRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.DeleteFlowCaseCommand;
import com.taltevo.rest.flow.FireButtonRestResponse;
import com.taltevo.rest.flow.FlowButtonDTO;
import com.taltevo.rest.flow.FlowCaseBriefDTO;
import com.taltevo.rest.flow.FlowCaseGoToProcessDTO;
import com.taltevo.rest.flow.FlowCaseSearchType;
import com.taltevo.rest.flow.FlowCaseStatus;
import com.taltevo.rest.flow.FlowCaseType;
import com.taltevo.rest.flow.FlowEntityType;
import com.taltevo.rest.flow.FlowEventLogDTO;
import com.taltevo.rest.flow.FlowFireButtonCommand;
import com.taltevo.rest.flow.FlowStepType;
import com.taltevo.rest.flow.FlowUserType;
import com.taltevo.rest.flow.GetFlowCaseBriefCommand;
import com.taltevo.rest.flow.GetFlowCaseBriefRestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The route's parameter names match the keys read in parseArguments. Renaming one side breaks
 * routed launches. Status and evaluate flag are not route parameters, so a routed launch reads
 * them as the Bundle default of zero.
 */
@Router(
        value = {"workflow/detail"},
        longParams = {"flowCaseId", "moduleId"},
        stringParams = {"flowUserType"}
)
public class FlowCaseSimpleDetailActivity extends BaseFragmentActivity implements RestCallback, UiSceneView.OnUiSceneRetryListener {

	private static final String TAG =
			FlowCaseSimpleDetailActivity.class.getSimpleName();

    // These keys are shared by getFlowCaseDetailBundle, parseArguments and the router parameters
    // above, so their values must stay identical in all three places.
    public static final String FLOW_CASE_ID = "flowCaseId";
    public static final String FLOW_USER_TYPE = "flowUserType";
	public static final String MODULE_ID = "moduleId";
	public static final String EXTRA_STATUS = "status";
	public static final String EXTRA_EVALUATE_FLAG = "evaluate_flag";

	// Request ids that onRestComplete, onRestError and onRestStateChanged switch on. Together with
	// REQUEST_REMOVE they must stay distinct, or one reply would be handled as another.
	private static final int GET_FLOW_CASE_DETAIL = 1;
    private static final int FIRE_BUTTON = 3;

	// Self-reference set in onCreate before init runs. It serves as the Context for requests,
	// dialogs and the screens this one opens.
	private FlowCaseSimpleDetailActivity mActivity;
	private FrameLayout mContainer;
	private LinearLayout mContainerContent;
    private LinearLayout mLayoutStatus;
    private LinearLayout mLayoutLastTrack;
    private LinearLayout mLayoutStatusSign;
    private TextView mTvStatus;
    private ImageView mImgStatus;
    private TextView mTvStatusContent;
    private TextView mTvStatusTime;
	private FrameLayout mCaseInfo;
	private UiSceneView mUiSceneView;
	private LinearLayout mButtonContainer;
	// Built lazily by showPopup. showLogList sets it back to null whenever it rebuilds the
	// more-button, so the next popup is built from the latest moreButtons.
	private PopupWindow mPopupWindow;
	// Created on first use only. Its item listener reads mChooseNodeDataList rather than the list
	// captured at creation, so later calls that store a new list are respected.
	private ChooseNodeDialog mChooseNodeDialog;
	private List<FlowCaseGoToProcessDTO> mChooseNodeDataList;
	private BottomDialog mRemoveDialog;

	private boolean isShowDetail = true;

	// The launch extras. initView also hands them to the case info view.
	private Bundle mBundle;

	// Holds -1 when the extra is present but the id was null; it stays 0 when there are no extras
	// at all.
	private long mFlowCaseId;

	private String mFlowUserType;
	/**
	 * 业务模块id
	 */
	private long mModuleId;

	// Starts from the launch extra and is replaced by the loaded case's status. Both the status
	// banner and the options menu visibility depend on it.
	private byte mStatus;
	/**
	 * 工作流评价标识
	 */
	private byte mEvaluateFlag;

	/**
	 * case详情dto
	 */
	private FlowCaseBriefDTO mFlowCaseDetailDto;

	/**
	 * case详情页面
	 */
	private BaseCaseInfoView mBciw;
	/**
	 * 工作流按钮监听器
	 */
	private BaseOnWorkflowButtonListener mBowb;

	// Request id for the deletion call. onRestComplete closes the screen when a reply carries this
	// id.
	final private int REQUEST_REMOVE = 4;

    /**
     * 从请求者type的激活
     * @param activity
     * @param flowCaseId
     * @param searchType
     * @param moduleId
     * @param status
     * @param evaluateFlag
     */
    public static void actionActivityForResult(Activity activity, Long flowCaseId, Byte searchType, Long moduleId, byte status, byte evaluateFlag) {
		// Converts the search type to a user type through the Byte overload of
		// getFlowCaseDetailBundle, then launches.
		Bundle bundle = FlowCaseSimpleDetailActivity.getFlowCaseDetailBundle(flowCaseId, searchType, moduleId, status, evaluateFlag);
		FlowCaseSimpleDetailActivity.actionActivityForResult(activity, bundle);
	}

    /**
     * 从请求者type的激活
     * @param activity
     * @param flowCaseId
     * @param flowUserType
     * @param moduleId
     * @param status
     * @param evaluateFlag
     */
    public static void actionActivityForResult(Activity activity, Long flowCaseId, String flowUserType, Long moduleId, byte status, byte evaluateFlag) {
		Bundle bundle = FlowCaseSimpleDetailActivity.getFlowCaseDetailBundle(flowCaseId, flowUserType, moduleId, status, evaluateFlag);
		FlowCaseSimpleDetailActivity.actionActivityForResult(activity, bundle);
	}

	// The request code passed is the value of Activity.RESULT_CANCELED. The calling activity
	// receives that value as requestCode in its onActivityResult.
	public static void actionActivityForResult(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, FlowCaseSimpleDetailActivity.class);

		intent.putExtras(bundle);
		activity.startActivityForResult(intent, RESULT_CANCELED);
	}

	public static Bundle getFlowCaseDetailBundle(Long flowCaseId, Byte searchType, Long moduleId, byte status, byte evaluateFlag) {
		String flowUserType;
		searchType = searchType == null ? -1 : searchType;

		switch (FlowCaseSearchType.fromCode(searchType)) {
			case APPLIER:
				flowUserType = FlowUserType.APPLIER.getCode();
				break;
			case DONE_LIST:
			case TODO_LIST:
				flowUserType = FlowUserType.PROCESSOR.getCode();
				break;
            case SUPERVISOR:
                flowUserType = FlowUserType.SUPERVISOR.getCode();
                break;
			default:
				flowUserType = FlowUserType.NO_USER.getCode();
				break;
		}
		return FlowCaseSimpleDetailActivity.getFlowCaseDetailBundle(flowCaseId, flowUserType, moduleId, status, evaluateFlag);
	}

	public static Bundle getFlowCaseDetailBundle(Long flowCaseId, String flowUserType, Long moduleId, byte status, byte evaluateFlag) {
		Bundle bundle = new Bundle();
		// A null id is stored as -1, the same default parseArguments uses. A negative module id
		// later selects the default case view.
		bundle.putLong(FLOW_CASE_ID, null == flowCaseId ? -1 : flowCaseId);
		bundle.putString(FLOW_USER_TYPE, flowUserType);
		bundle.putLong(MODULE_ID, null == moduleId ? -1 : moduleId);
		bundle.putByte(EXTRA_STATUS, status);
		bundle.putByte(EXTRA_EVALUATE_FLAG, evaluateFlag);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before init, because initView looks up its views by id.
		setContentView(R.layout.activity_flowcase_simple_detail);

		this.mActivity = this;
		// init needs mActivity already assigned, since initView and the requests pass it as their
		// Context.
		this.init();

		// Rebuilds the menu from the launch-time user type and status. It is called again after
		// each successful load.
		invalidateOptionsMenu();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Order matters. initView needs mModuleId and mBundle from the arguments, and the retry
		// listener is wired before the first load so a failed load can be retried.
		this.parseArguments();
		this.initView();
		this.initListener();
		this.initData();
	}

	/**
	 * 获取参数
	 */
	private void parseArguments() {
		Intent intent = getIntent();
		mBundle = intent.getExtras();

		// Without extras, every field keeps its Java default: ids and status are 0 and the user
		// type is null.
		if (null != mBundle) {
            mFlowCaseId = mBundle.getLong(FLOW_CASE_ID, -1);
            mFlowUserType = mBundle.getString(FLOW_USER_TYPE);
			mModuleId = mBundle.getLong(MODULE_ID, -1);
			mStatus = mBundle.getByte(EXTRA_STATUS);
			mEvaluateFlag = mBundle.getByte(EXTRA_EVALUATE_FLAG);
		}
	}

	private void initView() {
		mContainer = (FrameLayout) findViewById(R.id.container);
		mContainerContent = (LinearLayout) findViewById(R.id.container_content);
        mLayoutLastTrack = (LinearLayout) findViewById(R.id.layout_last_track);

        mLayoutStatus = (LinearLayout) findViewById(R.id.layout_status);
        mLayoutStatusSign = (LinearLayout) findViewById(R.id.layout_status_sign);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mImgStatus = (ImageView) findViewById(R.id.img_status);
        mTvStatusContent = (TextView) findViewById(R.id.tv_status_content);
        mTvStatusTime = (TextView) findViewById(R.id.tv_status_time);

		mCaseInfo = (FrameLayout) findViewById(R.id.case_info);
		mButtonContainer = (LinearLayout) findViewById(R.id.button_container);

		// The scene view wraps the content layout and swaps between loading, failed and loaded
		// states. Its failed state shows the empty-page image and the load-error text.
		mUiSceneView = new UiSceneView(mActivity, mContainerContent);
		mUiSceneView.setFailedImage(R.drawable.uikit_blankpage_empty_icon);
		mUiSceneView.setFailedMsg(R.string.load_data_error);

		// 第一layer为scene层
		mContainer.addView(mUiSceneView.getView());

		// 第二layer为详情层
		CaseInfoViewMapping civm;
		// Example: a missing module extra gives -1, so the DEFAULT mapping is used. Zero and
		// positive ids are looked up with fromCode.
		if (mModuleId < 0) {
			civm = CaseInfoViewMapping.DEFAULT;
		} else {
			civm = CaseInfoViewMapping.fromCode(mModuleId);
		}

        // 实例化详情页面, 使用策略模式-即不同模块使用不同页面
		mBciw = CaseInfoViewMapping.newInstanceView(civm, mActivity, mBundle);

        // 实例化详情页面处理按键的监听器
		mBowb = CaseInfoViewMapping.newIntanceListener(civm);

		// 如果模块未找到则使用默认的view
		if (null == mBciw) {
			// Guarantees mBciw is non-null, because showLogList calls bindData on it without a
			// check.
			mBciw = CaseInfoViewMapping.newInstanceView(CaseInfoViewMapping.DEFAULT, mActivity, mBundle);
		}

		// 获取视图
		View view = mBciw.getView();
		// 添加视图
		mCaseInfo.addView(view);

		//第三layer-历史轨迹
        mLayoutLastTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the id from the loaded DTO, not from mFlowCaseId, so it depends on a load
                // having succeeded.
                ShowFlowCaseTrackActivity.actionActivity(FlowCaseSimpleDetailActivity.this, mFlowCaseDetailDto.getId(), mFlowUserType);
            }
        });

    }

	private void initListener() {
		mUiSceneView.setOnRetryListener(this);
	}

	private void initData() {
		// This first load runs while the scene view is in its initial state.
		getFlowCaseDetailById();
	}

	/**
	 * 根据id获取流程详情
	 */
	private void getFlowCaseDetailById() {
		// If the scene already shows its loading state, the progress dialog is skipped so two
		// indicators don't stack. The 10008 error handler relies on this by setting LOADING before
		// reloading.
		UiSceneView.UiScene currentUiScene = mUiSceneView.getCurrentUiScene();
		if (!UiSceneView.UiScene.LOADING.equals(currentUiScene)) {
			showProgress();
		}
		GetFlowCaseBriefCommand cmd = new GetFlowCaseBriefCommand();
		cmd.setFlowCaseId(mFlowCaseId);
		GetFlowCaseBriefRequest request = new GetFlowCaseBriefRequest(mActivity, cmd);
		// This id sends the reply to the GET_FLOW_CASE_DETAIL branch of each callback.
		request.setId(GET_FLOW_CASE_DETAIL);
		request.setRestCallback(this);
		mActivity.executeRequest(request.call());
	}

	@Override
	public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
		// Replies are told apart only by the id set on the request.
		int itemId = request.getId();
		switch (itemId) {
			case GET_FLOW_CASE_DETAIL:
				GetFlowCaseBriefRestResponse getFlowCaseDetailByIdRestResponse = (GetFlowCaseBriefRestResponse) response;
				mFlowCaseDetailDto = getFlowCaseDetailByIdRestResponse.getResponse();
				// An empty payload is treated like a failed load. The failed scene offers a retry
				// that calls onUiSceneRetry.
				if (null == mFlowCaseDetailDto) {
					mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
					break;
				}
				// mStatus must be refreshed before showLogList, because showLogList picks the
				// status banner from it. The menu is then invalidated so its visibility follows
				// the new status.
				mStatus = mFlowCaseDetailDto.getStatus();
				showLogList();
				mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                mStatus = mFlowCaseDetailDto.getStatus();
				invalidateOptionsMenu();
				break;
            case FIRE_BUTTON:
                FireButtonRestResponse fireButtonRestResponse = (FireButtonRestResponse) response;
                FlowButtonDTO flowButtonDTO = fireButtonRestResponse.getResponse();
                // The fired button's step type decides the feedback. SUPERVISE and REMINDER_STEP
                // only show a dialog, without reloading. Every other type shows a toast and
                // reloads, because the case has moved on.
                String flowStepType = flowButtonDTO.getFlowStepType();
                // 这里要根据状态返回弹出提示框
				switch (FlowStepType.fromCode(flowStepType)) {
					// 督办返回成功
					case SUPERVISE:
						AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity)
								.setTitle("督办成功")
								.setMessage("督办信息已收到，我们会尽快处理")
								.setPositiveButton(R.string.my_task_confirm, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
						builder1.show();
						break;
					// 催办返回成功
					case REMINDER_STEP:
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
								.setTitle(R.string.my_task_reminder_success)
								.setMessage(R.string.my_task_reminder_message)
								.setPositiveButton(R.string.my_task_confirm, null);
						builder.show();
						break;
					default:
						ToastManager.toast(this, R.string.my_task_submit_success);
						getFlowCaseDetailById();
						break;
				}
                break;
            case REQUEST_REMOVE:
                // A successful deletion returns RESULT_OK so the caller can refresh its list, then
                // closes this screen.
                hideProgress();
                setResult(RESULT_OK);
                finish();
                break;
            default:
                // ignore
                break;
        }
		return false;
	}

	@Override
	public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
		// Returns true only for the two error codes handled with a dialog. Every other error gets
		// feedback chosen by request id and returns false.
		boolean handle = true;
		hideProgress();
		if (errCode == 10010) { // 催办超过限制
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.my_task_reminder_limit)
					.setPositiveButton(R.string.my_task_know, null);
			builder.show();
        } else if (errCode == 10008) { // 节点任务已被处理
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.dialog_title_hint)
                .setMessage("该节点任务已被处理")
                .setPositiveButton(R.string.my_task_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The scene is set to LOADING before reloading, so getFlowCaseDetailById
                        // skips its progress dialog and the loading scene is the only indicator.
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
                        getFlowCaseDetailById();
                    }
                });
            builder.show();
        } else {
            switch (request.getId()) {
                case FIRE_BUTTON:
                    ToastManager.toast(this, R.string.my_task_submit_error);
                    break;
                case GET_FLOW_CASE_DETAIL:
                    // A failed case load shows the failed scene, whose retry button reloads the
                    // case.
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    break;
                default:
                    break;
            }
            handle = false;
        }
		return handle;
	}

	@Override
	public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
		// RUNNING shows progress only for button fires, because case loads show their own in
		// getFlowCaseDetailById. DONE and QUIT hide progress for any request.
		switch (state) {
			case RUNNING:
				switch (request.getId()) {
					case FIRE_BUTTON:
						showProgress();
						break;
				}
				break;
			case DONE:
				hideProgress();
				break;
			case QUIT:
				hideProgress();
				switch (request.getId()) {
					case FIRE_BUTTON:
						// QUIT is handled like an error: a fire shows a toast, and a case load
						// shows the failed scene.
						ToastManager.toast(this, R.string.my_task_submit_quit);
						break;
					case GET_FLOW_CASE_DETAIL:
						mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
						break;
				}
				break;
		}
	}

	/**
	 * 显示轨迹
	 */
	private void showLogList() {
		// Renders the loaded case. In order: status banner, last-track row, latest progress line,
		// module view, then action buttons. Does nothing if no case is loaded.
		if(mFlowCaseDetailDto != null){
            // Only the processing, finished and aborted statuses get a banner, each with its own
            // colour, label and icon. Any other status hides the banner.
            if(mStatus == FlowCaseStatus.PROCESS.getCode()){
                mLayoutStatus.setVisibility(View.VISIBLE);
                mLayoutStatusSign.setBackgroundColor(getResources().getColor(R.color.sdk_color_020));
                mTvStatus.setText("处理中");
                mImgStatus.setBackgroundResource(R.drawable.incubator_history_detail_pending_icon);
            }else if(mStatus == FlowCaseStatus.FINISHED.getCode()){
                mLayoutStatus.setVisibility(View.VISIBLE);
                mLayoutStatusSign.setBackgroundColor(getResources().getColor(R.color.sdk_color_014));
                mTvStatus.setText("已完成");
                mImgStatus.setBackgroundResource(R.drawable.incubator_history_detail_pass_icon);
            }else if(mStatus == FlowCaseStatus.ABSORTED.getCode()){
                mLayoutStatus.setVisibility(View.VISIBLE);
                mLayoutStatusSign.setBackgroundColor(getResources().getColor(R.color.sdk_color_106));
                mTvStatus.setText("已取消");
                mImgStatus.setBackgroundResource(R.drawable.incubator_history_detail_rejected_icon);
            }else{
                mLayoutStatus.setVisibility(View.GONE);
            }

            // DUMB cases have no history row, so the click target that opens the track screen is
            // hidden.
            if(mFlowCaseDetailDto.getCaseType().equalsIgnoreCase(FlowCaseType.DUMB.getCode())){
                mLayoutLastTrack.setVisibility(View.GONE);
            }else{
                mLayoutLastTrack.setVisibility(View.VISIBLE);
            }

            if(mFlowCaseDetailDto.getCurrentLane() != null){
                // With no logs, the lane name and lane enter time are shown; the time is shown
                // only when it is non-zero. Null text or a zero time leaves whatever the views
                // already held.
                if(mFlowCaseDetailDto.getCurrentLane().getLogs() == null || mFlowCaseDetailDto.getCurrentLane().getLogs().size() <= 0){
                    String content = mFlowCaseDetailDto.getCurrentLane().getLaneName();
                    long enterTime = mFlowCaseDetailDto.getCurrentLane().getLaneEnterTime() == null ? 0 : mFlowCaseDetailDto.getCurrentLane().getLaneEnterTime();
                    if(content != null){
                        mTvStatusContent.setText(content);
                    }
                    if(0 != enterTime){
                        String time = DateUtils.getTime(enterTime);
                        if(time != null){
                            mTvStatusTime.setText(time);
                            mTvStatusTime.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    // Logs are read as oldest first, so the newest entry is the last one; for
                    // example, with 3 logs index 2 is shown. Its time comes from the case's last
                    // step time, and that view is hidden when formatting yields an empty string.
                    int i = mFlowCaseDetailDto.getCurrentLane().getLogs().size();
                    FlowEventLogDTO flowEventLog = mFlowCaseDetailDto.getCurrentLane().getLogs().get(i-1);
                    String logContent = flowEventLog.getLogContent();
                    if(logContent != null){
                        mTvStatusContent.setText(logContent);
                    }

                    long pTime = mFlowCaseDetailDto.getLastStepTime() == null ? 0 : mFlowCaseDetailDto.getLastStepTime().getTime();
                    String time = DateUtils.getTime(pTime);

                    if(TextUtils.isEmpty(time)){
                        mTvStatusTime.setVisibility(View.GONE);
                    }else{
                        mTvStatusTime.setText(time);
                        mTvStatusTime.setVisibility(View.VISIBLE);
                    }
                }
            }

			mBciw.bindData(mFlowCaseDetailDto);

			// Clears the old buttons so that repeated loads don't add duplicates.
			mButtonContainer.removeAllViews();
			List<FlowButtonDTO> buttons = mFlowCaseDetailDto.getButtons();
			List<FlowButtonDTO> moreButtons = mFlowCaseDetailDto.getMoreButtons();
			boolean isMore = false;
			if(moreButtons != null && moreButtons.size() > 0){
				isMore = true;
			}
			if(buttons != null && buttons.size() > 0){
				// With more-buttons present, one extra slot is added at index 0 for "更多", and
				// regular buttons shift up by one. Example: 2 buttons plus more gives len 3, where
				// slot 1 is buttons[0] and slot 2 is buttons[1]. More-buttons appear only when
				// there is at least one regular button.
				final int len = isMore ? buttons.size() + 1 : buttons.size();
				for(int i=0; i < len; i ++) {
					TextView tv;
					tv = new TextView(mActivity);
					tv.setTag(i);
					mButtonContainer.addView(tv);
					// Layout params are read after addView, because the LinearLayout supplies
					// LinearLayout.LayoutParams then. Read before adding, they would be null.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
					params.weight = 1;
					params.height = StaticUtils.dpToPixel(27);
					// Every slot except the last gets a 10dp right margin, so the spacing falls
					// only between buttons.
					if(i < len - 1){
						params.setMargins(0, 0, StaticUtils.dpToPixel(10), 0);
					}
					tv.setLayoutParams(params);
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(13);
					tv.setTextColor(ContextCompat.getColor(this,R.color.sdk_color_008));
					// The more-slot keeps no rounded background. Every other slot starts with the
					// c107 rounded shape.
					if(!isMore || i != 0){
						tv.setBackgroundResource(R.drawable.shape_rounded_rectangle_c107);
					}
					tv.setLines(1);
					tv.setEllipsize(TextUtils.TruncateAt.END);
					if(isMore){
						if(i == 0){
							// Forces showPopup to rebuild the popup from the newly loaded
							// moreButtons.
							mPopupWindow = null;
							tv.setText("更多");
							tv.setOnClickListener(new MildClickListener() {
                                @Override
                                public void onMildClick(View clickView) {
                                    showPopup(clickView);
                                }
                            });
						}else{
							final FlowButtonDTO flowButtonDTO = buttons.get(i - 1);
							// The last slot is styled as the primary action, with theme text
							// colour and a theme rounded background.
							if(i == len - 1){
								tv.setTextColor(ContextCompat.getColor(this,R.color.sdk_color_theme));
								tv.setBackgroundResource(R.drawable.shape_rounded_rectangle_theme1);
							}
							tv.setText(flowButtonDTO.getButtonName());
							tv.setOnClickListener(new MildClickListener() {
                                @Override
                                public void onMildClick(View view) {
                          handleButtonClick(flowButtonDTO);
                                }
                            });
						}
					}else{
						final FlowButtonDTO flowButtonDTO = buttons.get(i);
						if(i == len - 1){
							tv.setTextColor(ContextCompat.getColor(this,R.color.sdk_color_theme));
							tv.setBackgroundResource(R.drawable.shape_rounded_rectangle_theme1);
						}
						tv.setText(flowButtonDTO.getButtonName());
						tv.setOnClickListener(new MildClickListener() {
                            @Override
                            public void onMildClick(View view) {
						handleButtonClick(flowButtonDTO);
                            }
                        });
					}
				}
				mButtonContainer.setVisibility(View.VISIBLE);
			}else{
				mButtonContainer.setVisibility(View.GONE);
			}
		}
	}

    // Fires a button with no user input; content, images, entity and title are all null. The step
    // count comes from the loaded DTO. The entity type is set only for APPROVE_STEP and
    // TRANSFER_STEP; other steps leave it unset.
    private void fireButton(long buttonId, FlowStepType flowStepType) {
        FlowFireButtonCommand cmd = new FlowFireButtonCommand();
        cmd.setFlowCaseId(mFlowCaseId);
        cmd.setButtonId(buttonId);
        cmd.setStepCount(mFlowCaseDetailDto.getStepCount());
        cmd.setContent(null);
        cmd.setImages(null);
        cmd.setEntityId(null);
        cmd.setTitle(null);

		switch (flowStepType) {
			case APPROVE_STEP:
				cmd.setFlowEntityType(FlowEntityType.FLOW_SELECTION.getCode());
				break;
			case TRANSFER_STEP:
				cmd.setFlowEntityType(FlowEntityType.FLOW_USER.getCode());
				break;
		}

        FireButtonRequest request = new FireButtonRequest(mActivity, cmd);
        request.setId(FIRE_BUTTON);
        request.setRestCallback(this);
        mActivity.executeRequest(request.call());
    }

	/**
	 * 按钮点击事件
	 * @param flowButtonDTO
	 */
	private void handleButtonClick(final FlowButtonDTO flowButtonDTO) {
		if (null == flowButtonDTO) {
			return;
		}

		// 监听器返回值: 0/2 按默认流程处理, 1/3 仅刷新; 0 和 1 需先确认
		int id = 0;
		// The step type is resolved before the module listener runs. When there is no listener, id
		// stays 0, which means the default flow with confirmation.
		FlowStepType flowStepType = FlowStepType.fromCode(flowButtonDTO.getFlowStepType());
		if (mBowb != null) {
			id = mBowb.onWorkflowButtonClick(mActivity, flowButtonDTO, mFlowCaseDetailDto);
		}

		switch (id) {
			case 2:
			case 0:
				switch(flowStepType){
					case REMINDER_STEP:
					case SUPERVISE:
					case NO_STEP:
					case START_STEP:
					case ABSORT_STEP:
					case END_STEP:
					case APPROVE_STEP:
					case REJECT_STEP:
					case TRANSFER_STEP:
					case COMMENT_STEP:
						final Byte needProcessor = flowButtonDTO.getNeedProcessor();
						final Byte needSubject = flowButtonDTO.getNeedSubject();
						// If the button needs a processor or a subject, the input screen takes
						// over instead of firing here. Null branch, node and required-flag values
						// are passed as 0. An OK result from that screen triggers a reload in
						// onActivityResult.
						if (needProcessor.byteValue() > 0 || needSubject.byteValue() > 0) {
							String buttonName = flowButtonDTO.getButtonName();
							Long stepCount = mFlowCaseDetailDto.getStepCount();
							FireButtonActivity.actionActivityForResult(mActivity, buttonName, stepCount, mFlowCaseDetailDto.getId(),
									flowButtonDTO.getId(), flowStepType, needProcessor, needSubject, mFlowUserType,
									flowButtonDTO.getNeedSelectBranch() == null ? 0 : flowButtonDTO.getNeedSelectBranch(),
									flowButtonDTO.getConditionNodeId() == null ? 0 : flowButtonDTO.getConditionNodeId(),
									flowButtonDTO.getSubjectRequiredFlag() == null ? 0 : flowButtonDTO.getSubjectRequiredFlag());
							return;
						}

						// Only approve, reject and abort need confirmation, and only when the
						// listener returned 0. A return of 2 fires them directly.
						boolean confirm = false;
						if (flowStepType.getCode().equals(FlowStepType.APPROVE_STEP.getCode())
								|| flowStepType.getCode().equals(FlowStepType.REJECT_STEP.getCode())
								|| flowStepType.getCode().equals(FlowStepType.ABSORT_STEP.getCode())) {
							confirm = true;
						}

						if (confirm) {
							// 给个提示框，点进去之前的样子
							if (id == 0) {
								new AlertDialog.Builder(this)
										.setMessage("确定操作?")
										.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										})
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												fireButton(flowButtonDTO.getId(), flowStepType);
											}
										})
										.create()
										.show();
							} else {
								fireButton(flowButtonDTO.getId(), flowStepType);
							}
						} else {
							fireButton(flowButtonDTO.getId(), flowStepType);
						}
						break;
					// Opens the evaluation screen with the applicant, case, current node, module
					// name, content, creation time and status taken from the loaded case.
					case EVALUATE_STEP:
						final Long applyUserId = mFlowCaseDetailDto.getApplyUserId();
						final Long id2 = mFlowCaseDetailDto.getId();
						final Long currentNodeId = mFlowCaseDetailDto.getCurrentNodeId();
						final String moduleName = mFlowCaseDetailDto.getModuleName();
						final String content = mFlowCaseDetailDto.getContent();
						final long time = mFlowCaseDetailDto.getCreateTime().getTime();
						final Byte status = mFlowCaseDetailDto.getStatus();
						EvaluateTaskActivity.actionActivityForResult(mActivity, applyUserId, id2, currentNodeId, moduleName, content, time, status);
						break;
					case GO_TO_PROCESS:
						final List<FlowCaseGoToProcessDTO> goToProcessFlowCaseList = flowButtonDTO.getGoToProcessFlowCase();
						// An empty target list does nothing. A single target opens directly as
						// processor. Several targets open the node chooser.
						if (null == goToProcessFlowCaseList || goToProcessFlowCaseList.size() <= 0) {
							return;
						}
						if (goToProcessFlowCaseList.size() == 1) {
							FlowCaseDetailActivity.actionActivityForResult(mActivity, goToProcessFlowCaseList.get(0).getId(),
									FlowUserType.PROCESSOR.getCode(), mFlowCaseDetailDto.getModuleId() == null ? 0 : mFlowCaseDetailDto.getModuleId(),
									mFlowCaseDetailDto.getStatus() == null ? 0 : mFlowCaseDetailDto.getStatus(), mEvaluateFlag);
						} else {
							showChooseNodeDialog(goToProcessFlowCaseList);
						}

						break;
				}
				break;
			// The listener has already acted, so only a reload follows. For approve, reject and
			// abort it is confirmed first when the return value is 1.
			case 1:
			case 3:
				boolean confirm = false;
				if (flowStepType.getCode().equals(FlowStepType.APPROVE_STEP.getCode())
						|| flowStepType.getCode().equals(FlowStepType.REJECT_STEP.getCode())
						|| flowStepType.getCode().equals(FlowStepType.ABSORT_STEP.getCode())) {
					confirm = true;
				}

				if (confirm) {
					// 给个提示框，点进去之前的样子
					if (id == 1) {
						new AlertDialog.Builder(this)
								.setMessage("确定操作?")
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								})
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										getFlowCaseDetailById();
									}
								})
								.create()
								.show();
					} else {
						getFlowCaseDetailById();
					}
				} else {
					getFlowCaseDetailById();
				}
				break;
		}
	}

	/**
	 * 显示更多的弹出框
	 */
	private void showPopup(View adapter) {
		// Shows the more-button list above the button bar. The popup is reused until showLogList
		// resets it.
		if (null == adapter) {
			return;
		}

		List<FlowButtonDTO> moreButtons = mFlowCaseDetailDto.getMoreButtons();

		if (null == mPopupWindow) {
			LinearLayout popView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.layout_work_flow_details_more_pop, null);
			ListView popListView = (ListView) popView.findViewById(R.id.list_pop);
			ChooseMoreAdapter chooseMoreAdapter = new ChooseMoreAdapter(this, moreButtons);
			popListView.setAdapter(chooseMoreAdapter);
			popListView.setOnItemClickListener(new OnMildItemClickListener() {
                @Override
                public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list is re-read from the DTO at click time, so position indexes the
					// current moreButtons. The popup is dismissed after the action starts.
					List<FlowButtonDTO> moreButtons = mFlowCaseDetailDto.getMoreButtons();
            		FlowButtonDTO flowButtonDTO = moreButtons.get(position);
            		handleButtonClick(flowButtonDTO);
            		mPopupWindow.dismiss();
                }
            });
			// One third of the display wide with wrapped height. Focusable, outside touches
			// allowed, and a transparent background drawable.
			mPopupWindow = new PopupWindow(popView, WidgetUtils.displayWidth(this)/3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.Animation_Dialog);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		}

		if (!mPopupWindow.isShowing()) {
			int[] containerLoction = new int[2];
			mButtonContainer.getLocationOnScreen(containerLoction);
			// Measured height is 0 until the popup has been laid out, so it is estimated as 48dp
			// per row plus a pixel per row plus 10. Example: 3 rows with dpToPixel(48) giving 96
			// yields 3*96+3+10 = 301.
			int popHeight = mPopupWindow.getContentView().getMeasuredHeight();
			if(popHeight == 0){
				popHeight = moreButtons.size() * StaticUtils.dpToPixel(48) + moreButtons.size() + 10;
			}
			// Left-aligned with the button bar and positioned so its bottom edge sits at the bar's
			// top.
			mPopupWindow.showAtLocation(mButtonContainer, Gravity.NO_GRAVITY, containerLoction[0], containerLoction[1] - popHeight);
		}
	}

	/**
	 * 转至填写页面，选择流程节点
	 */
	private void showChooseNodeDialog(final List<FlowCaseGoToProcessDTO> dataList) {
		// An empty or null list is ignored, so no empty chooser ever opens.
		if (null == dataList || dataList.size() == 0) {
			return;
		}

		mChooseNodeDataList = dataList;
		if (null == mChooseNodeDialog) {
			mChooseNodeDialog = new ChooseNodeDialog(this, dataList, new ChooseNodeDialog.ChooseNodeItemClickListener() {
				@Override
				public void click(int position) {
					FlowCaseDetailActivity.actionActivityForResult(mActivity, mChooseNodeDataList.get(position).getId(), FlowUserType.PROCESSOR.getCode(),
							mFlowCaseDetailDto.getModuleId() == null ? 0 : mFlowCaseDetailDto.getModuleId(), mFlowCaseDetailDto.getStatus() == null ? 0 : mFlowCaseDetailDto.getStatus(), mEvaluateFlag);
					mChooseNodeDialog.dismiss();
				}
			});
		}

		// Pushes the current list into a reused dialog before showing it, and doesn't call show
		// again if it is already visible.
		mChooseNodeDialog.setDataWithRefresh(dataList);
		if (!mChooseNodeDialog.isShowing()) {
			mChooseNodeDialog.show();
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from a child screen triggers anything: a reload after 500 ms, and
        // RESULT_OK passed on to this screen's caller.
        if(resultCode == RESULT_OK) {
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    getFlowCaseDetailById();
                }
            }, 500);
            setResult(RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUiSceneRetry() {
		// Invoked by the failed scene's retry action. It reuses the normal load path.
		getFlowCaseDetailById();
    }

    // Packs the creation time, content, status and module name into a Bundle. Requires a loaded
    // case with a non-null creation time.
    public Bundle getBaseInfo() {
        Bundle mBaseInfo = new Bundle();
        mBaseInfo.putLong("createTime", mFlowCaseDetailDto.getCreateTime().getTime());
        mBaseInfo.putString("content", mFlowCaseDetailDto.getContent());
        mBaseInfo.putByte("status", mFlowCaseDetailDto.getStatus());
        mBaseInfo.putString("moduleName", mFlowCaseDetailDto.getModuleName());
        return mBaseInfo;
    }

	public FlowCaseBriefDTO getFlowCaseDetailDto() {
		return mFlowCaseDetailDto;
	}

	// Public hook that reruns the case load. It shows progress unless the scene is already
	// loading.
	public void refresh() {
		getFlowCaseDetailById();
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_more, menu);
        MenuItem more = menu.findItem(R.id.menu_more);
        // The delete menu is visible only to the applier of a finished or aborted case. It
        // re-evaluates each time the menu is invalidated.
        if(mFlowUserType.equalsIgnoreCase(FlowUserType.APPLIER.getCode()) && (mStatus == FlowCaseStatus.FINISHED.getCode() || mStatus == FlowCaseStatus.ABSORTED.getCode())){
            more.setVisible(true);
        }else{
            more.setVisible(false);
        }
		return true;
	}

	@Override
	public boolean onOptionsItemMildSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.menu_more:
                // The bottom dialog is built once with a single delete entry. A tap on any item
                // whose id differs from 65536 asks for confirmation before deleting.
                if (null == mRemoveDialog) {
					ArrayList<BottomDialogItem> items = new ArrayList<>();
					items.add(new BottomDialogItem(1, "删除任务记录", 1));
                    mRemoveDialog = new BottomDialog(this, items, new BottomDialog.OnBottomDialogClickListener() {
                        @Override
                        public void onClick(BottomDialogItem item) {
                            if(item.id != 65536) {
                                new AlertDialog.Builder(FlowCaseSimpleDetailActivity.this)
                                        .setMessage("确定删除该任务记录？")
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                removeTask();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        }
                    });
                }
                mRemoveDialog.show();
                break;
            default:
                break;
        }

		// The base class's result is returned for every item, including after handling the delete
		// entry.
		return super.onOptionsItemMildSelected(item);
	}

    private void removeTask() {
        // Shows progress without a message. A successful reply closes the screen via the
        // REQUEST_REMOVE branch, and the DONE state hides the progress.
        showProgress("");
        DeleteFlowCaseCommand cmd = new DeleteFlowCaseCommand();
        cmd.setFlowCaseId(mFlowCaseId);
        DeleteFlowCaseRequest request = new DeleteFlowCaseRequest(this, cmd);
        request.setId(REQUEST_REMOVE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }
}
