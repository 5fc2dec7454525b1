/*
 * Lists the branches that can follow a condition node in a flow case and returns the one the user
 * taps. actionActivityForResult starts the screen. onCreate reads the three ids from the extras,
 * builds the list with the current choice handed to the adapter, then requests the next branches.
 * The reply fills mData, the list that both the adapter and the click handler read. A tap sets
 * RESULT_OK with the node's id and name and closes the screen.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.modual.workflow.adapter.ChooseNodeAdapter;
import com.taltevo.android.vendor.modual.workflow.rest.ListNextBranchesRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.FlowNodeDTO;
import com.taltevo.rest.flow.ListNextBranchesCommand;
import com.taltevo.rest.flow.ListNextBranchesRestResponse;

import java.util.ArrayList;
import java.util.List;

public class ChooseNodeActivity extends BaseFragmentActivity implements RestCallback {
    public static final String EXTRA_FLOW_CASE_ID = "flow_case_id";
    public static final String EXTRA_CONDITION_NODE_ID = "condition_node_id";
    public static final String EXTRA_CHOOSEN_NODE_ID = "choosen_node_id";

    private ListView mListView;

    /**
     * Shared with the adapter and cleared and refilled in place, so the adapter keeps the same
     * list reference.
     */
    private ArrayList<FlowNodeDTO> mData;
    private ChooseNodeAdapter mAdapter;
    private long mFlowCaseId;
    private long mConditionNodeId;
    private long mChoosenNodeId;

    public static void actionActivityForResult(Activity activity, long flowCaseId, long conditionNodeId,
            long choosenNodeId, int requestCode) {
        Intent intent = new Intent(activity, ChooseNodeActivity.class);
        intent.putExtra(EXTRA_FLOW_CASE_ID, flowCaseId);
        intent.putExtra(EXTRA_CONDITION_NODE_ID, conditionNodeId);
        intent.putExtra(EXTRA_CHOOSEN_NODE_ID, choosenNodeId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_node);
        // parseArguments runs first because initView gives the adapter mChoosenNodeId. loadData
        // runs last so that the reply finds mData and mAdapter already built.
        parseArguments();
        initView();
        loadData();
    }

    private void initView() {
        mListView = findViewById(R.id.listView);
        mData = new ArrayList<>();
        mAdapter = new ChooseNodeAdapter(this, mData);
        mListView.setAdapter(mAdapter);
        // The chosen id is 0 when the caller supplied none.
        mAdapter.setChoosenNodeId(mChoosenNodeId);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                long chooseNodeId = mData.get(position).getId();
                String name = mData.get(position).getNodeName();
                Intent data = new Intent();
                // The result carries the node under choose_node_id and choose_node_name, keys
                // separate from the EXTRA_ constants used to start this screen.
                data.putExtra("choose_node_id", chooseNodeId);
                data.putExtra("choose_node_name", name);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void parseArguments() {
        Bundle bundle = getIntent().getExtras();
        // Without extras all three ids stay 0, and the branch request is still sent with case id
        // 0.
        if (bundle != null) {
            mFlowCaseId = bundle.getLong(EXTRA_FLOW_CASE_ID, 0);
            mConditionNodeId = bundle.getLong(EXTRA_CONDITION_NODE_ID, 0);
            mChoosenNodeId = bundle.getLong(EXTRA_CHOOSEN_NODE_ID, 0);
        }
    }

    private void loadData() {
        ListNextBranchesCommand cmd = new ListNextBranchesCommand();
        cmd.setFlowCaseId(mFlowCaseId);
        cmd.setConditionNodeId(mConditionNodeId);
        ListNextBranchesRequest request = new ListNextBranchesRequest(this, cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The list is replaced only when the reply holds at least one node. A null body or an
        // empty node list leaves the earlier rows on screen and returns false.
        if (((ListNextBranchesRestResponse) response).getResponse() != null) {
            List<FlowNodeDTO> tempList = ((ListNextBranchesRestResponse) response).getResponse().getNodes();
            if (tempList != null && tempList.size() > 0) {
                mData.clear();
                mData.addAll(tempList);
                mAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Nothing is done here on error, so the list stays as it was.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }
}
