/*
 * Loads the track of one flow case and shows its lanes in a FlowLaneLogView. onCreate reads the
 * case id and user type and builds a UiSceneView over the content area. It then sends a track
 * request tagged REQUEST_TRACK, whose result comes back through the RestCallback methods. A null
 * response, an error or a quit request put the scene into the failed state, and a retry from that
 * scene sends the same request again. The lane view is created on the first non-empty response and
 * refilled on later ones.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.workflow.rest.GetFlowCaseTrackRequest;
import com.taltevo.android.vendor.modual.workflow.view.FlowLaneLogView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.FlowCaseTrackDTO;
import com.taltevo.rest.flow.FlowLaneLogDTO;
import com.taltevo.rest.flow.GetFlowCaseTrackCommand;
import com.taltevo.rest.flow.GetFlowCaseTrackRestResponse;

import java.util.List;

public class ShowFlowCaseTrackActivity extends BaseFragmentActivity implements RestCallback, UiSceneView.OnUiSceneRetryListener {
    private static final String EXTRA_FLOW_CASE_ID = "flow_case_id";
    private static final String EXTRA_FLOW_USER_TYPE = "flow_user_type";
    private long mFlowCaseId;
    private String mFlowUserType;
    private FrameLayout mContainer;
    private UiSceneView mUiSceneView;
    private RelativeLayout mContainerContent;
    private LinearLayout mLayoutContainer;
    private FlowLaneLogView mFlowLogView;
    /**
     * Request id that onRestComplete checks to pick out the track response.
     */
    private final int REQUEST_TRACK = 1;
    /**
     * Static field set by actionActivity and used as the context for FlowLaneLogView, so this
     * screen must be opened through actionActivity.
     */
    private static Activity mActivity;

    public static void actionActivity(Context context, long flowCaseId, String flowUserType) {
        // The caller must be a FlowCaseSimpleDetailActivity; any other context fails this cast
        // before the activity starts.
        mActivity = (FlowCaseSimpleDetailActivity) context;
        Intent intent = new Intent(context, ShowFlowCaseTrackActivity.class);
        intent.putExtra(EXTRA_FLOW_CASE_ID, flowCaseId);
        intent.putExtra(EXTRA_FLOW_USER_TYPE, flowUserType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_flow_case_track);
        parseArguments();
        initView();
        initListener();
        // Runs after initView because the request callbacks update mUiSceneView; a missing extra
        // leaves the id at 0, which is still sent.
        loadTrackData(mFlowCaseId);

    }

    private void initView() {
        mContainer = (FrameLayout) findViewById(R.id.container);
        mContainerContent = (RelativeLayout) findViewById(R.id.container_content);

        mUiSceneView = new UiSceneView(this, mContainerContent);
        mUiSceneView.setFailedImage(R.drawable.uikit_blankpage_empty_icon);
        mUiSceneView.setFailedMsg(R.string.load_data_error);

        mContainer.addView(mUiSceneView.getView());
        mLayoutContainer = (LinearLayout) findViewById(R.id.taskContainer);
    }

    private void initListener() {
        mUiSceneView.setOnRetryListener(this);
    }

    private void parseArguments() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mFlowCaseId = bundle.getLong(EXTRA_FLOW_CASE_ID, 0);
            mFlowUserType = bundle.getString(EXTRA_FLOW_USER_TYPE);

        }
    }

    private void loadTrackData(long flowCaseId) {
        mUiSceneView.getCurrentUiScene();
        GetFlowCaseTrackCommand cmd = new GetFlowCaseTrackCommand();
        cmd.setFlowCaseId(flowCaseId);
        GetFlowCaseTrackRequest request = new GetFlowCaseTrackRequest(this, cmd);
        // The id lets onRestComplete route this response to the REQUEST_TRACK case.
        request.setId(REQUEST_TRACK);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REQUEST_TRACK:
                GetFlowCaseTrackRestResponse getFlowCaseTrackRestResponse = (GetFlowCaseTrackRestResponse) response;
                // A null response is treated as a load failure.
                if (getFlowCaseTrackRestResponse == null) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    return false;
                }
                FlowCaseTrackDTO flowCaseTrackDTO = getFlowCaseTrackRestResponse.getResponse();
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                List<FlowLaneLogDTO> nodes = flowCaseTrackDTO.getLanes();
                // A null or empty lane list still shows the success state but adds no view.
                if (nodes != null && nodes.size() > 0) {
                    // Created once and kept, so a retry refills the same view instead of adding a
                    // second one to the container.
                    if (mFlowLogView == null) {
                        mFlowLogView = new FlowLaneLogView(mActivity, mFlowCaseId, mFlowUserType);
                        View view = mFlowLogView.getView();
                        mLayoutContainer.addView(view);
                    }
                    mFlowLogView.setLogNode(nodes);
                    mFlowLogView.showContent();
                }

                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        hideProgress();
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            // QUIT marks the load as failed so the retry option is offered; DONE only hides
            // progress, since the outcome is set in onRestComplete or onRestError.
            case QUIT:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                break;
            case DONE:
                hideProgress();
                break;
        }
    }

    @Override
    public void onUiSceneRetry() {
        // Retries with the case id from the launch extras.
        loadTrackData(mFlowCaseId);
    }
}
