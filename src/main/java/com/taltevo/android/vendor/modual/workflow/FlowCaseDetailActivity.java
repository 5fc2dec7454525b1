/*
 * Shows one workflow case: it loads the case detail by id and user type, fills a module-specific
 * case-info view, a lane log and a row of action buttons, and sends button presses and deletion
 * back to the server. Every request uses this activity as its callback and is told apart by its id
 * (1 detail, 2 fire button, 3 delete) in onRestComplete, onRestError and onRestStateChanged. A
 * button press goes through handleButtonClick, where the module listener's result picks either the
 * default handling (confirm dialog, FireButtonActivity, EvaluateTaskActivity or a direct fire
 * request) or a plain reload. Buttons can also arrive from EventBus as a WorkflowEvent, and an OK
 * result from a launched activity triggers a delayed reload. mFlowCaseDetailDto is set only by a
 * successful detail load, and the button, popup, fire and base-info paths read it, so they depend
 * on that load having completed.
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
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.main.view.UiSceneView.OnUiSceneRetryListener;
import com.taltevo.android.vendor.main.view.UiSceneView.UiScene;
import com.taltevo.android.vendor.modual.workflow.adapter.ChooseMoreAdapter;
import com.taltevo.android.vendor.modual.workflow.event.WorkflowEvent;
import com.taltevo.android.vendor.modual.workflow.independent.CaseInfoViewMapping;
import com.taltevo.android.vendor.modual.workflow.independent.listener.BaseOnWorkflowButtonListener;
import com.taltevo.android.vendor.modual.workflow.independent.view.BaseCaseInfoView;
import com.taltevo.android.vendor.modual.workflow.rest.DeleteFlowCaseRequest;
import com.taltevo.android.vendor.modual.workflow.rest.FireButtonRequest;
import com.taltevo.android.vendor.modual.workflow.rest.GetFlowCaseDetailByIdV2Request;
import com.taltevo.android.vendor.modual.workflow.view.FlowLaneLogView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.RestRequestBase.RestState;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.flow.DeleteFlowCaseCommand;
import com.taltevo.rest.flow.FireButtonRestResponse;
import com.taltevo.rest.flow.FlowButtonDTO;
import com.taltevo.rest.flow.FlowCaseDetailDTOV2;
import com.taltevo.rest.flow.FlowCaseSearchType;
import com.taltevo.rest.flow.FlowCaseStatus;
import com.taltevo.rest.flow.FlowEntityType;
import com.taltevo.rest.flow.FlowFireButtonCommand;
import com.taltevo.rest.flow.FlowLaneLogDTO;
import com.taltevo.rest.flow.FlowStepType;
import com.taltevo.rest.flow.FlowUserType;
import com.taltevo.rest.flow.GetFlowCaseDetailByIdV2Command;
import com.taltevo.rest.flow.GetFlowCaseDetailByIdV2RestResponse;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The route's long params flowCaseId and moduleId and string param flowUserType use the same keys
 * as FLOW_CASE_ID, MODULE_ID and FLOW_USER_TYPE, so a routed launch fills the extras that
 * parseArguments reads.
 */
@Router(value = {"workflow/toDealDetail"}, longParams = {"flowCaseId", "moduleId"}, stringParams = {"flowUserType"})
public class FlowCaseDetailActivity extends BaseFragmentActivity implements RestCallback, OnUiSceneRetryListener {

    private static final String TAG = FlowCaseDetailActivity.class.getSimpleName();

    // Request ids passed to setId and matched again in the three callbacks; they must stay
    // distinct from each other and from REQUEST_REMOVE.
    private static final int GET_FLOW_CASE_DETAIL = 1;
    private static final int FIRE_BUTTON = 2;

    // Extra keys shared by getFlowCaseDetailBundle, which writes them, and parseArguments, which
    // reads them back.
    public static final String FLOW_CASE_ID = "flowCaseId";
    public static final String FLOW_USER_TYPE = "flowUserType";
    public static final String MODULE_ID = "moduleId";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_EVALUATE_FLAG = "evaluate_flag";

    // Stays null until the first detail response with a non-null body arrives, and is replaced on
    // every later reload.
    private FlowCaseDetailDTOV2 mFlowCaseDetailDto;

    // Id for the delete request; 3 keeps it apart from GET_FLOW_CASE_DETAIL (1) and FIRE_BUTTON
    // (2) in the shared callbacks.
    private final int REQUEST_REMOVE = 3;


    private FlowCaseDetailActivity mActivity;

    private FrameLayout mContainer;
    private UiSceneView mUiSceneView;
    private LinearLayout mContainerContent;
    private FrameLayout mCaseInfo;
    private LinearLayout mFlowInfo;
    private LinearLayout mButtonContainer;
    // Case-info view picked by module id in initView; showLogList binds every loaded detail to it.
    private BaseCaseInfoView mBciw;
    private FlowLaneLogView mFlowLogView;
    // Module listener consulted by handleButtonClick; it may stay null, and then the stored result
    // field is used unchanged.
    private BaseOnWorkflowButtonListener mBowb;

    private Bundle mBundle;

    private long mFlowCaseId;
    private String mFlowUserType;
    private long mModuleId;
    // Starts as the status extra and is overwritten with the server status after each successful
    // load; onCreateOptionsMenu reads it to decide whether the delete menu shows.
    private byte mStatus;
    private byte mEvaluateFlag;
    private BottomDialog mRemoveDialog;

    private int currNodeIndex = 0;
    private boolean isShowDetail = true;

    // Result used by handleButtonClick when the module listener is skipped or absent; it is 0
    // except while onWorkflowEvent runs, when it is 2.
    private int mOnWorkflowButtonClickResult = 0;

    // Converts a search-type code to a user type through getFlowCaseDetailBundle and starts the
    // activity with request code 0.
    public static void actionActivityForResult(Activity activity, Long flowCaseId, Byte flowCaseSearchType, Long moduleId, byte status, byte evaluateFlag) {
        Bundle bundle = getFlowCaseDetailBundle(flowCaseId, flowCaseSearchType, moduleId, status, evaluateFlag);
        actionActivityForResult(activity, bundle);
    }

    // Same as the overload above but takes the user type string as is.
    public static void actionActivityForResult(Activity activity, Long flowCaseId, String flowUserType, Long moduleId, byte status, byte evaluateFlag) {
        Bundle bundle = getFlowCaseDetailBundle(flowCaseId, flowUserType, moduleId, status, evaluateFlag);
        actionActivityForResult(activity, bundle);
    }

    // All launch overloads end here; the request code is always 0, and onActivityResult of the
    // caller receives the RESULT_OK set by this activity after a change or deletion.
    public static void actionActivityForResult(Activity activity, Bundle bundle){
        Intent intent = new Intent(activity, FlowCaseDetailActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 0);
    }

    public static Bundle getFlowCaseDetailBundle(Long flowCaseId, Byte flowCaseSearchType, Long moduleId, byte status, byte evaluateFlag){
        String flowUsertype;

        // A null search type is passed to fromCode as -1.
        byte type = -1;
        if(flowCaseSearchType != null) {
            type = flowCaseSearchType.byteValue();
        }

        switch (FlowCaseSearchType.fromCode(type)) {
            case APPLIER:
                flowUsertype = FlowUserType.APPLIER.getCode();
                break;
            case TODO_LIST:
            case DONE_LIST:
                flowUsertype = FlowUserType.PROCESSOR.getCode();
                break;
            case SUPERVISOR:
                flowUsertype = FlowUserType.SUPERVISOR.getCode();
                break;
            default:
                flowUsertype = FlowUserType.NO_USER.getCode();
                break;
        }

        return getFlowCaseDetailBundle(flowCaseId, flowUsertype, moduleId, status, evaluateFlag);
    }

    // Null ids are stored as -1, the same default parseArguments uses when a key is missing, so a
    // missing id and a null id read back the same; moduleId -1 later selects the DEFAULT case-info
    // mapping.
    public static Bundle getFlowCaseDetailBundle(Long flowCaseId, String flowUserType, Long moduleId, byte status, byte evaluateFlag){
        Bundle bundle = new Bundle();

        if(flowCaseId == null){
            flowCaseId = -1L;
        }

        if(moduleId == null){
            moduleId = -1L;
        }

        bundle.putLong(FLOW_CASE_ID, flowCaseId);
        bundle.putString(FLOW_USER_TYPE, flowUserType);
        bundle.putLong(MODULE_ID, moduleId);
        bundle.putByte(EXTRA_STATUS, status);
        bundle.putByte(EXTRA_EVALUATE_FLAG, evaluateFlag);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before init, because initView looks up the container views from
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flowcase_detail);

        // Registration is guarded so a second register call on the same instance is avoided;
        // onDestroy unregisters with the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mActivity = this;

        init();
        // Rebuilds the options menu after arguments are parsed, since onCreateOptionsMenu reads
        // mFlowUserType and mStatus.
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // Order matters: parseArguments fills mModuleId and mBundle that initView uses to choose the
    // case-info view, and the retry listener is set before the first load can fail.
    private void init() {
        parseArguments();
        initView();
        initListener();
        initData();
    }

    private void parseArguments() {
        Intent intent = getIntent();
        // Without extras every field keeps its default (ids 0, user type null), and the detail
        // request is sent with those values.
        mBundle = intent.getExtras();
        if (mBundle != null) {
            mFlowCaseId = mBundle.getLong(FLOW_CASE_ID, -1);
            mFlowUserType = mBundle.getString(FLOW_USER_TYPE);
            mModuleId = mBundle.getLong(MODULE_ID, -1);
            mStatus = mBundle.getByte(EXTRA_STATUS, (byte) 0);
            mEvaluateFlag = mBundle.getByte(EXTRA_EVALUATE_FLAG, (byte)0);
        }
    }

    // 初始化view
    private void initView() {
        mContainer = (FrameLayout) findViewById(R.id.container);
        mContainerContent = (LinearLayout) findViewById(R.id.container_content);
        mCaseInfo = (FrameLayout) findViewById(R.id.case_info);
        mFlowInfo = (LinearLayout) findViewById(R.id.flow_info);
        mButtonContainer = (LinearLayout) findViewById(R.id.button_container);

        // The scene view wraps mContainerContent and is added to mContainer, so it switches
        // between the content and its loading or failed states.
        mUiSceneView = new UiSceneView(mActivity, mContainerContent);
        mUiSceneView.setFailedImage(R.drawable.uikit_blankpage_empty_icon);
        mUiSceneView.setFailedMsg(R.string.load_data_error);
        mContainer.addView(mUiSceneView.getView());

        CaseInfoViewMapping caseInfoViewMapping;
        // A negative module id, including the -1 default for a missing or null id, uses the
        // DEFAULT mapping; any other id is looked up with fromCode.
        if (mModuleId < 0) {
            caseInfoViewMapping = CaseInfoViewMapping.DEFAULT;
        } else {
            caseInfoViewMapping = CaseInfoViewMapping.fromCode(mModuleId);
        }
        mBciw = CaseInfoViewMapping.newInstanceView(caseInfoViewMapping, mActivity, mBundle);
        mBowb = CaseInfoViewMapping.newIntanceListener(caseInfoViewMapping);

        // If the mapping gives no view, the DEFAULT view is used, so mBciw is never null after
        // this; mBowb gets no such fallback.
        if (mBciw == null) {
            mBciw = CaseInfoViewMapping.newInstanceView(CaseInfoViewMapping.DEFAULT, mActivity, mBundle);
        }
        View mciwView = mBciw.getView();
        mCaseInfo.addView(mciwView);
    }

    private void initListener() {
        mUiSceneView.setOnRetryListener(this);
    }

    private void initData() {
        getFlowCaseDetailById();
    }

    //通过id获取工作流详情
    private void getFlowCaseDetailById() {
        // A progress dialog is shown only when the scene view is not already in LOADING; the 10008
        // error dialog sets LOADING before calling this, so that reload relies on the scene view
        // alone.
        UiScene currentUiScene = mUiSceneView.getCurrentUiScene();
        if (!UiScene.LOADING.equals(currentUiScene)) {
            showProgress();
        }
        GetFlowCaseDetailByIdV2Command cmd = new GetFlowCaseDetailByIdV2Command();
        cmd.setFlowCaseId(mFlowCaseId);
        cmd.setFlowUserType(mFlowUserType);

        GetFlowCaseDetailByIdV2Request request = new GetFlowCaseDetailByIdV2Request(mActivity, cmd);
        request.setId(GET_FLOW_CASE_DETAIL);
        request.setRestCallback(this);
        // The response arrives in onRestComplete with id GET_FLOW_CASE_DETAIL, or in onRestError
        // or onRestStateChanged on failure or quit.
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case GET_FLOW_CASE_DETAIL: {
                GetFlowCaseDetailByIdV2RestResponse getFlowCaseDetailByIdRestResponse = (GetFlowCaseDetailByIdV2RestResponse) response;
                mFlowCaseDetailDto = getFlowCaseDetailByIdRestResponse.getResponse();
                // A response with no body is shown as a load failure, and the previous detail
                // object is replaced by null.
                if (mFlowCaseDetailDto == null) {
                    mUiSceneView.updateUIStatus(UiScene.LOADING_FAILED);
                } else {
                    // The views are filled before the scene switches to success, and mStatus is
                    // refreshed so the menu reflects the server status.
                    showLogList();
                    mUiSceneView.updateUIStatus(UiScene.LOADING_SUCCESS);
                    mStatus = mFlowCaseDetailDto.getStatus();
                    invalidateOptionsMenu();
                }
                break;
            }
            // After a successful fire, reminder and supervise steps only show a one-button dialog,
            // while every other step type shows a toast and reloads the detail so the lanes and
            // buttons match the new state.
            case FIRE_BUTTON: {
                FireButtonRestResponse fireButtonRestResponse = (FireButtonRestResponse) response;
                FlowButtonDTO flowButtonDTO = fireButtonRestResponse.getResponse();
                String flowStepType = flowButtonDTO.getFlowStepType();
                FlowStepType type = FlowStepType.fromCode(flowStepType);
                switch (type){
                    case REMINDER_STEP:
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.my_task_reminder_success)
                                .setMessage(R.string.my_task_reminder_message)
                                .setPositiveButton(R.string.my_task_confirm, null);
                        builder.show();
                        break;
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
                    default:
                        ToastManager.toast(mActivity, R.string.my_task_submit_success);
                        getFlowCaseDetailById();
                        break;
                }

                break;
            }
            // Deletion success hides the progress shown by removeTask, reports RESULT_OK to the
            // caller and closes the screen.
            case REQUEST_REMOVE:{
                hideProgress();
                setResult(RESULT_OK);
                finish();
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        boolean handler = true;
        // Hides any progress first, since the state callback may not do so for every error path.
        hideProgress();

        if(errorCode == 10010){
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.my_task_reminder_limit)
                    .setPositiveButton(R.string.my_task_know, null);
            builder.show();

        }else if(errorCode == 10008){
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.dialog_title_hint)
                    .setMessage("该节点任务已被处理")
                    .setPositiveButton(R.string.my_task_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Puts the scene into LOADING before reloading so
                            // getFlowCaseDetailById skips its own progress dialog.
                            mUiSceneView.updateUIStatus(UiScene.LOADING);
                            getFlowCaseDetailById();
                        }
                    });

            builder.show();

        }else {
            // A failed detail load shows the failed scene with its retry action; a failed fire
            // only shows a toast and keeps the current detail.
            switch (request.getId()) {
                case GET_FLOW_CASE_DETAIL:
                    mUiSceneView.updateUIStatus(UiScene.LOADING_FAILED);
                    break;
                case FIRE_BUTTON:
                    ToastManager.toast(mActivity, R.string.my_task_submit_error);
                    break;
                default:
                    break;
            }
            handler = false;
        }

        return handler;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestState restState) {
        switch (restState) {
            // On QUIT a detail load is shown as failed, and a fire request gets a toast.
            case QUIT:
                hideProgress();
                switch (request.getId()) {
                    case GET_FLOW_CASE_DETAIL:
                        mUiSceneView.updateUIStatus(UiScene.LOADING_FAILED);
                        break;
                    case FIRE_BUTTON:
                        ToastManager.toast(mActivity, R.string.my_task_submit_quit);
                        break;
                    default:
                        break;
                }
                break;
            case RUNNING:
                switch (request.getId()) {
                    case FIRE_BUTTON:
                        showProgress();
                        break;
                    default:
                        break;
                }
                break;
            case DONE:
                hideProgress();
                break;
            default:
                break;
        }
    }

    // 显示列表
    private void showLogList() {
        if (mFlowCaseDetailDto != null) {
            // 获取当前节点
            if (mFlowCaseDetailDto.getLanes() != null && mFlowCaseDetailDto.getLanes().size() > 0) {
                // Stops at the first lane whose isCurrentLane equals TRUE's code and records its
                // lane level; null lanes and null flags are skipped.
                for (int i = 0; i < mFlowCaseDetailDto.getLanes().size(); i++) {
                    FlowLaneLogDTO flowLaneLogDTO = mFlowCaseDetailDto.getLanes().get(i);
                    if (flowLaneLogDTO != null) {
                        Byte isCurrentLane = flowLaneLogDTO.getIsCurrentLane();
                        if (isCurrentLane != null) {
                            if (isCurrentLane.byteValue() == TrueOrFalseFlag.TRUE.getCode().byteValue()) {
                                // 当前流程节点
                                currNodeIndex = flowLaneLogDTO.getLaneLevel();
                                break;
                            }
                        }
                    }
                }
            }

            mBciw.bindData(mFlowCaseDetailDto);


            // 流程
            List<FlowLaneLogDTO> nodes = mFlowCaseDetailDto.getLanes();
            if (nodes != null && nodes.size() > 0) {
                // The lane log view is created once with the case id from the first loaded detail,
                // then reused on later reloads through setLogNode.
                if (mFlowLogView == null) {
                    mFlowLogView = new FlowLaneLogView(mActivity, mFlowCaseDetailDto.getId(), mFlowUserType);
                    View flowLogView = mFlowLogView.getView();
                    mFlowInfo.addView(flowLogView);

                }

                mFlowLogView.setLogNode(nodes);
                mFlowInfo.setVisibility(View.VISIBLE);
                contentStatus();

            } else {
                // With no lanes the lane section is hidden, but an existing log view keeps its
                // previous nodes.
                mFlowInfo.setVisibility(View.GONE);
            }

            // 按钮
            mButtonContainer.removeAllViews();
            List<FlowButtonDTO> buttons = mFlowCaseDetailDto.getButtons();
            List<FlowButtonDTO> moreButtons = mFlowCaseDetailDto.getMoreButtons();

            boolean showMoreBtn = false;

            if (moreButtons != null && moreButtons.size() > 0) {
                showMoreBtn = true;
            }

            // When more-buttons exist one extra cell is added at index 0 and regular buttons shift
            // right by one; for example 2 buttons plus more-buttons give buttonNum 3: cell 0 opens
            // the popup, cells 1 and 2 hold buttons 0 and 1, and cell 2 gets the theme style.
            // More-buttons with no regular buttons show no row at all.
            if (buttons != null && buttons.size() > 0) {
                int buttonNum = buttons.size();
                if (showMoreBtn) {
                    ++buttonNum;
                }

                for (int i = 0; i < buttonNum; ++i) {
                    TextView textView = new TextView(mActivity);
                    // The tag holds the cell index; the click handlers do not read it.
                    textView.setTag(i);

                    mButtonContainer.addView(textView);

                    // Layout params are read after addView, because only then does the TextView
                    // hold LinearLayout params to adjust.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    params.weight = 1;
                    params.height = StaticUtils.dpToPixel(27);

                    // Every cell but the last gets a 10dp right margin, so equal weights leave
                    // even gaps.
                    if (i < buttonNum - 1) {
                        params.setMargins(0, 0, StaticUtils.dpToPixel(10), 0);
                    }
                    textView.setLayoutParams(params);

                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(13);
                    textView.setTextColor(ContextCompat.getColor(this, R.color.sdk_color_008));

                    // The more-button cell at index 0 is the only cell that keeps no rounded
                    // background.
                    if (!showMoreBtn || i != 0) {
                        textView.setBackgroundResource(R.drawable.shape_rounded_rectangle_c107);
                    }

                    textView.setLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);

                    if (showMoreBtn) {

                        if (i == 0) { // 更多
                            textView.setText("更多");
                            textView.setOnClickListener(new MildClickListener() {
                                @Override
                                public void onMildClick(View v) {
                                    showPopup(v);
                                }
                            });
                        } else {
                            // i - 1 maps the cell index back to the button list, skipping the
                            // more-button cell.
                            final FlowButtonDTO flowButtonDTO = buttons.get(i - 1);
                            // The last cell is styled as the primary action with the theme color
                            // and background.
                            if (i == buttonNum - 1) {
                                textView.setTextColor(ContextCompat.getColor(this, R.color.sdk_color_theme));
                                textView.setBackgroundResource(R.drawable.shape_rounded_rectangle_theme1);
                            }

                            textView.setText(flowButtonDTO.getButtonName());

                            textView.setOnClickListener(new MildClickListener() {
                                @Override
                                public void onMildClick(View v) {
                                    handleButtonClick(flowButtonDTO);
                                }
                            });
                        }
                    } else {
                        final FlowButtonDTO flowButtonDTO = buttons.get(i);
                        if (i == buttonNum - 1) {
                            textView.setTextColor(ContextCompat.getColor(this, R.color.sdk_color_theme));
                            textView.setBackgroundResource(R.drawable.shape_rounded_rectangle_theme1);
                        }

                        textView.setText(flowButtonDTO.getButtonName());

                        textView.setOnClickListener(new MildClickListener() {
                            @Override
                            public void onMildClick(View v) {
                                handleButtonClick(flowButtonDTO);
                            }
                        });
                    }
                }
                mButtonContainer.setVisibility(View.VISIBLE);
            } else {
                mButtonContainer.setVisibility(View.GONE);
            }

        }
    }

    // 调用流程节点按钮
    private void fireButton(long buttonId, FlowStepType stepType) {
        FlowFireButtonCommand cmd = new FlowFireButtonCommand();
        cmd.setFlowCaseId(mFlowCaseId);
        cmd.setButtonId(buttonId);
        cmd.setStepCount(mFlowCaseDetailDto.getStepCount());
        cmd.setContent(null);
        cmd.setImages(null);
        cmd.setEntityId(null);
        cmd.setTitle(null);

        // Only APPROVE_STEP and TRANSFER_STEP set a flow entity type; every other step leaves it
        // unset.
        switch (stepType) {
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
        executeRequest(request.call());
    }

    // True only while onWorkflowEvent runs, so handleButtonClick skips the module listener for
    // buttons sent through EventBus.
    private boolean flag; // 用于区别是否是自定义按钮

    // eventbus从这里调用
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkflowEvent(WorkflowEvent event) {
        // Runs on the main thread, so the temporary field values cannot be seen by other button
        // handling; with result 2, approve, reject and abort steps are fired without the confirm
        // dialog that result 0 shows.
        if (event != null) {
            mOnWorkflowButtonClickResult = 2;  // 调用下个activity
            flag = true;   // 表示调用自定义按钮
            handleButtonClick(event.mFlowButtonDTO);
            mOnWorkflowButtonClickResult = 0;
            flag = false;
        }
    }

    // Result codes: 0 and 2 run the default handling by step type, 1 and 3 reload the detail (with
    // a confirm dialog for 1 on approve, reject and abort), and any other value does nothing.
    private void handleButtonClick(final FlowButtonDTO flowButtonDTO) {
        if (flowButtonDTO != null) {
            final FlowStepType flowStepType = FlowStepType.fromCode(flowButtonDTO.getFlowStepType());
            // Starts from the stored field, 0 outside onWorkflowEvent, so with no module listener
            // a normal tap takes the default handling with a confirm dialog.
            int result = mOnWorkflowButtonClickResult;
            // The listener is skipped once flag is set, and result then comes from
            // mOnWorkflowButtonClickResult. onWorkflowEvent sets both fields and clears them
            // again once the event has been handled.
            if (mBowb != null && !flag)
                result = mBowb.onWorkflowButtonClick(mActivity, flowButtonDTO, mFlowCaseDetailDto);
            switch (result) {
                case 0: // 与 2 共用默认处理，确认类步骤会先弹出确认框
                case 2: // 走默认界面
                    switch (flowStepType) {
                        // 提醒
                        case REMINDER_STEP:
                            // 督办
                        case SUPERVISE:
                        case NO_STEP:
                            // 发起步骤
                        case START_STEP:
                        case APPROVE_STEP:
                        case REJECT_STEP:
                        case TRANSFER_STEP:
                        case COMMENT_STEP:
                        case ABSORT_STEP:
                        case END_STEP: {
                            //处理人
                            Byte needSupervisor = flowButtonDTO.getNeedProcessor();
                            //主题
                            Byte needSubject = flowButtonDTO.getNeedSubject();
                            // If the button needs a processor or a subject, the form in
                            // FireButtonActivity collects it; its OK result later reloads this
                            // screen through onActivityResult. Null branch, condition node and
                            // required flags are passed as 0.
                            if (needSupervisor > 0 || needSubject > 0) {
                                String flowButtonName = flowButtonDTO.getButtonName();
                                Long nextStepCount = mFlowCaseDetailDto.getStepCount();
                                Long flowCaseId = mFlowCaseDetailDto.getId();
                                Long flowButtonId = flowButtonDTO.getId();
                                Byte needSelectBranch = flowButtonDTO.getNeedSelectBranch();
                                Long conditionNodeId = flowButtonDTO.getConditionNodeId();
                                Byte subjectRequiredFlag = flowButtonDTO.getSubjectRequiredFlag();
                                FireButtonActivity.actionActivityForResult(mActivity, flowButtonName, nextStepCount,
                                        flowCaseId, flowButtonId, flowStepType, needSupervisor, needSubject,
                                        mFlowUserType,
                                        needSelectBranch == null ? 0 : needSelectBranch.byteValue(),
                                        conditionNodeId == null ? 0 : conditionNodeId.longValue(),
                                        subjectRequiredFlag == null ? 0 : subjectRequiredFlag.byteValue());
                            } else {
                                // Without extra input, approve, reject and abort are confirmed
                                // first when result is 0 and fired directly when result is 2;
                                // every other step type is fired at once.
                                if (flowStepType.getCode().equals(FlowStepType.APPROVE_STEP.getCode())
                                        || flowStepType.getCode().equals(FlowStepType.REJECT_STEP.getCode())
                                        || flowStepType.getCode().equals(FlowStepType.ABSORT_STEP.getCode())) {
                                    AlertDialog dialog = null;
                                    if (result == 0) {
                                        dialog = new AlertDialog.Builder(this).setMessage("确定操作?")
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                    }
                                                })
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        fireButton(flowButtonDTO.getId(), flowStepType);
                                                    }
                                                })
                                                .create();
                                        dialog.show();
                                    } else {
                                        fireButton(flowButtonDTO.getId(), flowStepType);
                                    }
                                } else {
                                    fireButton(flowButtonDTO.getId(), flowStepType);
                                }
                            }
                            break;
                        }
                        // An evaluate step opens EvaluateTaskActivity with the applicant id, case
                        // id, current node, module name, content, creation time in milliseconds
                        // and status taken from the loaded detail.
                        case EVALUATE_STEP: {
                            // 评价步骤
                            Long doerId = mFlowCaseDetailDto.getApplyUserId();
                            Long flowCaseId = mFlowCaseDetailDto.getId();
                            Long nodeId = mFlowCaseDetailDto.getCurrentNodeId();
                            String title = mFlowCaseDetailDto.getModuleName();
                            String desc = mFlowCaseDetailDto.getContent();
                            long createTime = mFlowCaseDetailDto.getCreateTime().getTime();
                            Byte status = mFlowCaseDetailDto.getStatus();

                            EvaluateTaskActivity.actionActivityForResult(FlowCaseDetailActivity.this, doerId, flowCaseId, nodeId, title, desc, createTime, status);
                        }
                        // The evaluate case falls through to here, which only breaks.
                        default:
                            break;
                    }
                    break;
                case 1: // 弹出确认框，取消后不刷新详情界面，确认后刷新
                case 3: { // 直接刷新详情界面
                    // Only approve, reject and abort steps honour the difference between 1 and 3;
                    // for any other step both codes reload at once.
                    boolean justRefresh = false;
                    switch (flowStepType) {
                        case APPROVE_STEP:
                        case REJECT_STEP:
                        case ABSORT_STEP:
                            justRefresh = true;
                            break;
                    }
                    if (justRefresh) {
                        AlertDialog dialog;
                        // With result 1 the reload waits for the confirm button, and cancelling
                        // leaves the screen as it is.
                        if (result == 1) {
                            dialog = new AlertDialog.Builder(this).setMessage("确定操作?")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            getFlowCaseDetailById();
                                        }
                                    })
                                    .create();
                            dialog.show();
                        } else {
                            getFlowCaseDetailById();
                        }
                    } else {
                        getFlowCaseDetailById();
                    }
                }
                break;
            }
        }
    }

     //显示流程日志信息
    private void contentStatus() {
        // Shows the log view content when it exists; called right after new nodes are set.
        if (mFlowLogView != null) {
            mFlowLogView.showContent();
        }
    }

    // Created on the first showPopup call and reused afterwards.
    private PopupWindow mPopupWindow;

    // Shows the extra buttons of the loaded detail in a popup placed just above the button row; a
    // null anchor is ignored.
    private void showPopup(View v) {
        if (v == null) {
            return;
        }

        final List<FlowButtonDTO> moreButtons = mFlowCaseDetailDto.getMoreButtons();

        // The popup is built once. Every later open gives its list a new adapter over the current
        // more-button list.
        if (mPopupWindow == null) {
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_work_flow_details_more_pop, null);

            ListView listView = (ListView) ll.findViewById(R.id.list_pop);


            ChooseMoreAdapter cma = new ChooseMoreAdapter(this, moreButtons);
            listView.setAdapter(cma);

            listView.setOnItemClickListener(new OnMildItemClickListener() {
                @Override
                public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is looked up by position in the list held now, the one the adapter
                    // shows.
                    List<FlowButtonDTO> buttons = mFlowCaseDetailDto.getMoreButtons();
                    FlowButtonDTO flowButtonDTO = buttons.get(position);
                    handleButtonClick(flowButtonDTO);

                    mPopupWindow.dismiss();
                }
            });

            // Width is one third of the display width, height wraps the list, and the last
            // argument makes the popup focusable.
            mPopupWindow = new PopupWindow(ll, WidgetUtils.displayWidth(this) / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);     //设置点击popupwindow外屏幕其它地方消失
            mPopupWindow.setAnimationStyle(R.style.Animation_Dialog);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));  //实例化一个ColorDrawable颜色为透明
        } else {
            ((ListView) mPopupWindow.getContentView().findViewById(R.id.list_pop)).setAdapter(new ChooseMoreAdapter(this, moreButtons));
        }

        // A second tap while the popup is showing does nothing.
        if (!mPopupWindow.isShowing()) {
            int[] location = new int[2];
            mButtonContainer.getLocationOnScreen(location);     //获取在屏幕上的坐标

            //设置popupwindow显示的位置，参数依次是参照View、gravity、x坐标、y坐标
            int mHeight = mPopupWindow.getContentView().getMeasuredHeight();
            // Before the first layout the measured height is 0, so it is estimated as 48dp per
            // item plus one pixel per item plus 10; if dpToPixel(48) returns 96, three items give
            // 3 * 96 + 3 + 10 = 301 pixels.
            if (mHeight == 0) {
                mHeight = moreButtons.size() * StaticUtils.dpToPixel(48) + moreButtons.size() + 10;
            }
            // The popup's top edge is placed at the row's top minus that height, so the popup sits
            // on top of the row at its left edge.
            mPopupWindow.showAtLocation(mButtonContainer, Gravity.NO_GRAVITY, location[0], location[1] - mHeight);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getFlowCaseDetailById();
                }
            }, 500);

            // 返回给上个界面更新列表
            setResult(RESULT_OK);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUiSceneRetry() {
        getFlowCaseDetailById();
    }

    // Packs the creation time, content, status and module name of the loaded detail into a new
    // bundle; it needs a completed load, since it reads mFlowCaseDetailDto and its creation time
    // without null checks.
    public Bundle getBaseInfo() {
        Bundle bundle = new Bundle();
        bundle.putLong("createTime", mFlowCaseDetailDto.getCreateTime().getTime());
        bundle.putString("content", mFlowCaseDetailDto.getContent());
        bundle.putByte(EXTRA_STATUS, mFlowCaseDetailDto.getStatus());
        bundle.putString("moduleName", mFlowCaseDetailDto.getModuleName());

        return bundle;

    }

    // Returns null until a detail load succeeds.
    public FlowCaseDetailDTOV2 getFlowCaseDetailDto() {
        return mFlowCaseDetailDto;
    }

    // Public entry that reloads the detail through the same path as the initial load.
    public void refresh() {
        getFlowCaseDetailById();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more, menu);
        MenuItem item = menu.findItem(R.id.menu_more);
        if (mFlowUserType.equalsIgnoreCase(FlowUserType.APPLIER.getCode())
                && (mStatus == FlowCaseStatus.FINISHED.getCode()
                || mStatus == FlowCaseStatus.ABSORTED.getCode())) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more:
                // The bottom dialog is built on the first tap and reused; each choice of its item
                // asks for confirmation before removeTask runs.
                if (mRemoveDialog == null) {
                    ArrayList<BottomDialogItem> items = new ArrayList<>();
                    items.add(new BottomDialogItem(1, "删除任务记录", 1));


                    mRemoveDialog = new BottomDialog(this, items, new BottomDialog.OnBottomDialogClickListener() {
                        @Override
                        public void onClick(BottomDialogItem item) {
                            if(item.id != 65536) {
                                new AlertDialog.Builder(FlowCaseDetailActivity.this)
                                        .setMessage("确定删除该任务记录？")
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        })
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                removeTask();
                                            }
                                        })
                                        .create().show();

                            }

                        }
                    });
                }

                mRemoveDialog.show();
                break;
        }
        // The base class still handles the item after the switch, for this item as for any other.
        return super.onOptionsItemMildSelected(item);
    }

    // Sends the delete request for the current case id; the progress shown here is hidden in
    // onRestComplete, which then finishes the activity with RESULT_OK.
    private void removeTask(){
        showProgress("");
        DeleteFlowCaseCommand cmd = new DeleteFlowCaseCommand();
        cmd.setFlowCaseId(mFlowCaseId);

        DeleteFlowCaseRequest request = new DeleteFlowCaseRequest(this, cmd);
        request.setId(REQUEST_REMOVE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

}
