/*
 * Builds a two-row page in code. One row opens the approval type list with a copy of this
 * activity's extras; the other launches the my-approvals fragment with the current to-do count.
 * The count is fetched from the server on every resume and is also updated by
 * ApprovalUnReadCountChangeEvent. Both paths go through showTodoCount, which stores the count and
 * writes it onto the second row.
 */
package com.taltevo.android.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.oa.approval.event.ApprovalUnReadCountChangeEvent;
import com.taltevo.android.oa.approval.fragment.ApprovalListFragment;
import com.taltevo.android.oa.approval.fragment.MyApprovalTaskFragment;
import com.taltevo.android.oa.approval.rest.SearchFlowCaseRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.FlowCaseSearchType;
import com.taltevo.rest.flow.SearchFlowCaseCommand;
import com.taltevo.rest.flow.SearchFlowCasesRestResponse;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.view.View;

/**
 * General approval home (route approval/list): start an approval of a chosen type, or open my
 * approvals, which shows how many wait for me.
 */
public class ApprovalMainActivity extends BaseFragmentActivity implements RestCallback {

    /**
     * Module id sent with every to-do search.
     */
    private static final long MODULE_ID = 52000L;

    private TextView mTvMyApproval;
    private int mTodoCount;

    public static void actionActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ApprovalMainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView create = row(layout, "发起审批");
        create.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // The extras are copied, not reused, so adding displayName leaves the intent's own
                // bundle unchanged.
                Bundle bundle = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
                bundle.putString("displayName", "发起审批");
                ApprovalListFragment.newInstance(ApprovalMainActivity.this, bundle);
            }
        });
        mTvMyApproval = row(layout, "我的审批");
        mTvMyApproval.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("displayName", "我的审批");
                bundle.putInt("todoSignal", mTodoCount);
                FragmentLaunch.launch(ApprovalMainActivity.this, MyApprovalTaskFragment.class.getName(), bundle);
            }
        });
        setContentView(layout);
    }

    /**
     * Adds a text row with 16dp padding on each side to the column and returns it, so the caller
     * can attach a listener or change its text later.
     */
    private TextView row(LinearLayout layout, String text) {
        TextView row = new TextView(this);
        int padding = StaticUtils.dpToPixel(16);
        row.setPadding(padding, padding, padding, padding);
        row.setText(text);
        layout.addView(row);
        return row;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on each resume keeps the count current when the user comes back from another
        // page.
        countTodo();
    }

    @Override
    protected void onDestroy() {
        // Cancels any count request still tagged with this activity.
        RestRequestManager.cancelAll(toString());
        super.onDestroy();
    }

    /** Counts the approvals waiting for me (the first page of my to-do cases). */
    private void countTodo() {
        // The count is the number of cases in the returned list, not a separate total from the
        // server.
        SearchFlowCaseCommand cmd = new SearchFlowCaseCommand();
        cmd.setFlowCaseSearchType(FlowCaseSearchType.TODO_LIST.getCode());
        cmd.setModuleId(MODULE_ID);
        SearchFlowCaseRequest request = new SearchFlowCaseRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), toString());
    }

    private void showTodoCount(int count) {
        mTodoCount = count;
        // Counts above 999 are capped, and 0 or less drops the suffix. Example: 1200 shows 999
        // after the dot, 5 shows 5, and 0 shows the plain label.
        mTvMyApproval.setText(count > 0 ? "我的审批•" + (count <= 999 ? count : 999) : "我的审批");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApprovalUnReadCountChangedEvent(ApprovalUnReadCountChangeEvent event) {
        Integer count = event.getCount();
        // A null count in the event clears the suffix.
        showTodoCount(count == null ? 0 : count);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        SearchFlowCasesRestResponse restResponse = (SearchFlowCasesRestResponse) response;
        // A missing response or case list counts as zero.
        showTodoCount(restResponse.getResponse() == null || restResponse.getResponse().getFlowCases() == null
                ? 0 : restResponse.getResponse().getFlowCases().size());
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // On an error the last count stays on screen.
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }
}
