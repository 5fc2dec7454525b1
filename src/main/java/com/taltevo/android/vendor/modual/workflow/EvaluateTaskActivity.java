/*
 * Lets a user rate the evaluation items of a flow case node and post the ratings, or, in indicator
 * mode, only view them. The launch helpers pack ids and a case summary into extras. onCreate reads
 * them, builds the views, shows or hides the summary block, then fetches the items. Each item is
 * wrapped in a FlowEvaluateResultCheck in mData, where the adapter keeps ratings and notes; the
 * submit click reads those back and posts them. Both requests report through the same callbacks,
 * told apart by request id, and isSubmitting blocks a second post until a reply, an error or a
 * quit clears it.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.vendor.modual.workflow.adapter.EvaluateTaskAdapter;
import com.taltevo.android.vendor.modual.workflow.model.FlowEvaluateResultCheck;
import com.taltevo.android.vendor.modual.workflow.rest.GetEvaluateInfoRequest;
import com.taltevo.android.vendor.modual.workflow.rest.PostEvaluateRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.flow.FlowEvaluateDTO;
import com.taltevo.rest.flow.FlowEvaluateItemStar;
import com.taltevo.rest.flow.FlowEvaluateResultDTO;
import com.taltevo.rest.flow.FlowPostEvaluateCommand;
import com.taltevo.rest.flow.GetEvaluateInfoRestResponse;
import com.taltevo.rest.flow.GetFlowCaseDetailByIdCommand;

import java.util.ArrayList;
import java.util.List;

public class EvaluateTaskActivity extends BaseFragmentActivity implements RestCallback {

    /**
     * Request id for posting ratings, and the default request code of the short launch helper.
     * GET_EVALUATE_INFO tags the item fetch so the callbacks can tell the two apart.
     */
    public static final int EVALUATE = 1;
    private static final int GET_EVALUATE_INFO = 2;

    private Context mActivity;

    private static final String USER_ID = "userId";
    private static final String FLOW_CASE_ID = "flowCaseId";
    private static final String FLOW_NODE_ID = "flowNodeId";

    private long mUserId;
    private long mFlowCaseId;
    private long mFlowNodeId;

    /**
     * Set only by actionActivity. When true, the submit button is hidden after loading and the
     * submit loop adds no items.
     */
    private static final String IS_INDICATOR = "isIndicator";
    private boolean mIsIndicator;

    private static final String MODULE_NAME = "moduleName";
    private static final String CONTENT = "content";
    private static final String CREATE_TIME = "createTime";
    private static final String STATUS = "status";
    private String mModuleName;
    private String mContent;
    private long mCreateTime;
    private byte mStatus;

    private View mContainer;
    private TextView mTvTitle;
    private TextView mTvContent;
    private Button mTvSubmit;

    private ListView mListView;

    private EvaluateTaskAdapter mAdapter;
    private ArrayList<FlowEvaluateResultCheck > mData;

    public static void actionActivityForResult(Activity activity, Long userId, Long flowCaseId, Long flowNodeId,
                                               String moduleName, String content, Long createTime, Byte status) {

        // Short form that uses EVALUATE as the request code.
        actionActivityForResult(activity, userId, flowCaseId, flowNodeId, moduleName, content, createTime, status,
                EVALUATE);
    }

    public static void actionActivityForResult(Activity activity, Long userId, Long flowCaseId, Long flowNodeId,
                                               String moduleName, String content, Long createTime, Byte status, int requestCode) {

        // Only the case and node ids are required; without either one the screen is not opened.
        if (null == flowCaseId
                || null == flowNodeId) {
            return;
        }

        Intent intent = new Intent(activity, EvaluateTaskActivity.class);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(FLOW_CASE_ID, flowCaseId);
        intent.putExtra(FLOW_NODE_ID, flowNodeId);

        intent.putExtra(MODULE_NAME, moduleName);
        intent.putExtra(CONTENT, content);
        intent.putExtra(CREATE_TIME, createTime);
        intent.putExtra(STATUS, status);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen in indicator mode with no user or node id. Summary fields are copied from
     * contextArgs when it is given.
     */
    public static void actionActivity(Context context, Long flowCaseId, Bundle contextArgs) {
        if (null == flowCaseId) {
            return;
        }

        Intent intent = new Intent(context, EvaluateTaskActivity.class);
        intent.putExtra(FLOW_CASE_ID, flowCaseId);
        intent.putExtra(IS_INDICATOR, true);
        if (null != contextArgs) {
            intent.putExtra(MODULE_NAME, contextArgs.getString(MODULE_NAME));
            intent.putExtra(CONTENT, contextArgs.getString(CONTENT));
            // Bundle.getLong and getByte return 0 for an absent key, so a missing createTime
            // arrives as 0, which initData treats as no time.
            intent.putExtra(CREATE_TIME, contextArgs.getLong(CREATE_TIME));
            intent.putExtra(STATUS, contextArgs.getByte(STATUS));
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_task);

        parseParams();
        init();
    }

    private void parseParams() {
        mActivity = this;
        Intent intent = getIntent();

        // -1 marks a missing id; submit refuses to post when any of the three ids is -1.
        mUserId = intent.getLongExtra(USER_ID, -1);

        mFlowCaseId = intent.getLongExtra(FLOW_CASE_ID, -1);

        mFlowNodeId = intent.getLongExtra(FLOW_NODE_ID, -1);

        mModuleName = intent.getStringExtra(MODULE_NAME);
        mContent = intent.getStringExtra(CONTENT);
        mCreateTime = intent.getLongExtra(CREATE_TIME, -1);
        mStatus = intent.getByteExtra(STATUS, (byte) -1);
        mIsIndicator = intent.getBooleanExtra(IS_INDICATOR, false);
    }

    private void init() {
        initView();

        initListener();

        initData();
    }

    private void initView() {
        mContainer = findViewById(R.id.container);
        mTvTitle = findViewById(R.id.title_tv);
        mTvContent = findViewById(R.id.content);
        mTvSubmit = findViewById(R.id.submit);
        // Submit starts disabled and dimmed; checkEvaluateNum is what turns it back on here.
        mTvSubmit.setEnabled(false);
        mTvSubmit.setAlpha(0.3f);

        mListView = findViewById(R.id.listView);
        mData = new ArrayList<>();
        mAdapter = new EvaluateTaskAdapter(this, mData);
        mListView.setAdapter(mAdapter);
        mAdapter.setStatus(mIsIndicator);
    }

    private void initListener() {


        mTvSubmit.setOnClickListener(mMildClickListener);
    }

    private void initData() {
        // The summary block is hidden only when title, content and time are all absent; for
        // example, a title with createTime 0 still shows. createTime is never displayed and only
        // counts toward this check.
        if (TextUtils.isEmpty(mModuleName)
                && TextUtils.isEmpty(mContent)
                && 0 >= mCreateTime) {
            mContainer.setVisibility(View.GONE);

        } else {
            mTvTitle.setText(mModuleName);
            mTvContent.setText(mContent);

        }

        // The item fetch runs whether or not the summary is shown.
        getEvaluateInfo();

    }

    /**
     * Enables submit only when every row reports isEvaluate; for example, 3 of 4 evaluated leaves
     * it disabled. It never disables the button again, and an empty list leaves it unchanged.
     */
    public void checkEvaluateNum() {
        if(null != mData && 0 < mData.size()) {
            int evaluateCount = 0;
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).isEvaluate()) {
                    evaluateCount++;
                }
            }
            if(evaluateCount == mData.size()) {
                mTvSubmit.setEnabled(true);
                mTvSubmit.setAlpha(1);
            }
        }
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.submit:
                    submit();
                    break;
            }

        }

        private void submit() {
            // The unsynchronized check returns early on a repeat tap. The second check inside the
            // lock, taken on the listener, keeps two calls from both setting the flag.
            if (isSubmitting) {
                return;
            }
            synchronized (this) {
                if (isSubmitting) {
                    return;
                }
                isSubmitting = true;
            }

            // Any id still at its -1 default stops the post and releases the flag. Indicator
            // launches carry no user or node id, so they always stop here.
            if (-1 == mUserId
                    || -1 == mFlowCaseId
                    || -1 == mFlowNodeId) {
                submitEnd();
                return;
            }

            int evaluateCount = 0;
            ArrayList<FlowEvaluateItemStar> flowEvaluateItemStarList = new ArrayList<FlowEvaluateItemStar>();
            // Ratings and notes are read from the items, where the rows keep them, so items whose
            // rows are scrolled off the screen are sent too, each under its own id.
            for (int i = 0; i < mData.size(); i++) {
                // In indicator mode every item is skipped.
                if (!mIsIndicator) {
                    // Items whose input flag equals the true code carry a note as well as a
                    // rating; a null flag falls to the rating-only branch.
                    if(null != mData.get(i).getDto().getInputFlag() && mData.get(i).getDto().getInputFlag() == TrueOrFalseFlag.TRUE.getCode()){
                        // getNote must not return null here, since trim is called on it.
                        String evaluateContent = mData.get(i).getNote().trim();
                        float rating = mData.get(i).getRating();
                        // The rating is capped at 5 before the byte cast in setStat, which drops
                        // any fraction: 4.5 is sent as 4, and 7 as 5.
                        rating = rating > 5 ? 5 : rating;
                        //既未评分又未填写内容的评价项不提交
                        if (0 == rating && TextUtils.isEmpty(evaluateContent)) {
                            continue;
                        }
                        FlowEvaluateItemStar flowEvaluateItemStar = new FlowEvaluateItemStar();
                        flowEvaluateItemStar.setItemId(mData.get(i).getDto().getEvaluateItemId());
                        flowEvaluateItemStar.setContent(evaluateContent);
                        flowEvaluateItemStar.setStat((byte) rating);
                        flowEvaluateItemStarList.add(flowEvaluateItemStar);
                        // A note with rating 0 is still sent, with stat 0, but does not count.
                        if (0 != rating) {
                            evaluateCount++;
                        }
                    } else {
                        // Rating-only items are skipped at 0 and are not capped, so the byte cast
                        // alone decides the value sent.
                        float rating = mData.get(i).getRating();
                        if( 0 == rating) {
                            continue;
                        }
                        FlowEvaluateItemStar flowEvaluateItemStar = new FlowEvaluateItemStar();
                        flowEvaluateItemStar.setItemId(mData.get(i).getDto().getEvaluateItemId());
                        flowEvaluateItemStar.setStat((byte) rating);
                        flowEvaluateItemStarList.add(flowEvaluateItemStar);
                        if (0 != rating) {
                            evaluateCount++;
                        }
                    }
                }
            }

            // Sends whatever was collected, which is an empty list when nothing was rated or
            // noted.
            flowPostEvaluate(flowEvaluateItemStarList);
        }
    };

    private void flowPostEvaluate(List<FlowEvaluateItemStar> flowEvaluateItemStarList) {
        // A null list releases the submit flag and sends nothing.
        if (null == flowEvaluateItemStarList) {
            submitEnd();
            return;
        }
        FlowPostEvaluateCommand cmd = new FlowPostEvaluateCommand();
        cmd.setUserId(mUserId);
        cmd.setFlowCaseId(mFlowCaseId);
        cmd.setFlowNodeId(mFlowNodeId);
        cmd.setStars(flowEvaluateItemStarList);
        PostEvaluateRequest request = new PostEvaluateRequest(mActivity, cmd);
        // The EVALUATE id routes this request's reply, error and state changes to the submit
        // branches of the callbacks.
        request.setId(EVALUATE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Set by submit and cleared by submitEnd on a bad id, a successful reply, an error or a quit
     * state; while it is set, further taps do nothing.
     */
    private boolean isSubmitting;

    private void submitEnd() {
        isSubmitting = false;
    }

    private void getEvaluateInfo() {

        GetFlowCaseDetailByIdCommand cmd = new GetFlowCaseDetailByIdCommand();
        cmd.setFlowCaseId(mFlowCaseId);
        GetEvaluateInfoRequest request = new GetEvaluateInfoRequest(mActivity, cmd);
        request.setId(GET_EVALUATE_INFO);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {

        // Requests are told apart by the id set before call(). Any other id falls through and
        // returns false.
        switch (request.getId()) {
            case EVALUATE:
                hideProgress();
                ToastManager.show(mActivity, "操作成功");
                // RESULT_OK is set before finish so the launcher receives it; submitEnd then
                // resets the flag.
                setResult(RESULT_OK);
                finish();
                submitEnd();
                break;
            case GET_EVALUATE_INFO:
                GetEvaluateInfoRestResponse getEvaluateInfoRestResponse = (GetEvaluateInfoRestResponse) response;
                FlowEvaluateDTO flowEvaluateDTO = getEvaluateInfoRestResponse.getResponse();
                // A missing body or an empty result list leaves the list empty and skips the
                // button visibility update.
                if (null == flowEvaluateDTO) {
                    return false;
                }
                List<FlowEvaluateResultDTO> results = flowEvaluateDTO.getResults();
                if (null == results || 0 >= results.size()) {
                    return false;
                }
                for (int i = 0; i < results.size(); i++) {
                    // Each result is wrapped so the adapter has a per-row object to hold the
                    // rating and note that submit reads back.
                    FlowEvaluateResultCheck check = new FlowEvaluateResultCheck();
                    check.setDto(results.get(i));
                    mData.add(check);
                }
                mAdapter.notifyDataSetChanged();
                // The button is shown only in rating mode and stays disabled until
                // checkEvaluateNum enables it.
                if(mIsIndicator) {
                    mTvSubmit.setVisibility(View.GONE);
                }else {
                    mTvSubmit.setVisibility(View.VISIBLE);
                }
                break;
        }

        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Progress is hidden for either request, but only an evaluate error clears the submit flag
        // so the user can retry.
        hideProgress();
        switch (request.getId()) {
            case EVALUATE:
                submitEnd();
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            // QUIT shows the quit message for both requests and frees the submit flag only for the
            // evaluate request.
            case QUIT:
                hideProgress();
                ToastManager.show(mActivity, R.string.my_task_submit_quit);

                switch (request.getId()) {
                    case EVALUATE:
                        submitEnd();
                        break;
                }
                break;
            case RUNNING:
                // Only the evaluate request shows progress while it runs; DONE hides progress for
                // any request.
                switch (request.getId()) {
                    case EVALUATE:
                        showProgress();
                        break;
                }
                break;
            case DONE:
                hideProgress();
                break;
        }
    }
}
