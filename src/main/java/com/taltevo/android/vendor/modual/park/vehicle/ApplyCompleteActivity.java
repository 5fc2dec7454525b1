/*
 * Shows a completion page after a parking application and, on confirm, opens the flow case detail
 * for it. The flow case id arrives as a Serializable Long extra. Confirm builds a detail bundle
 * for the applicant user type and the parking recharge module, then closes this page.
 */
package com.taltevo.android.vendor.modual.park.vehicle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.vendor.modual.workflow.FlowCaseSimpleDetailActivity;
import com.taltevo.rest.flow.FlowUserType;
import com.taltevo.rest.parking.ParkingFlowConstant;

/**
 * 申请成功
 */
public class ApplyCompleteActivity extends BaseFragmentActivity {

    public static void actionActivity(Context context, Long flowCaseId) {
        Intent intent = new Intent(context, ApplyCompleteActivity.class);
        intent.putExtra("flowCaseId", flowCaseId);
        context.startActivity(intent);
    }

    private TextView mBtnConfirm;
    private Long flowCaseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_complete);

        // The id may be null; the click handler then passes 0 instead.
        flowCaseId = (Long) getIntent().getSerializableExtra("flowCaseId");
        
        mBtnConfirm = (TextView) findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                Bundle bundle = FlowCaseSimpleDetailActivity.getFlowCaseDetailBundle(flowCaseId == null ? 0L : flowCaseId,
                        FlowUserType.APPLIER.getCode(), ParkingFlowConstant.PARKING_RECHARGE_MODULE, (byte) 0, (byte) 0);
                FlowCaseSimpleDetailActivity.actionActivityForResult(ApplyCompleteActivity.this, bundle);
                // Finishing right after the launch removes this page, so going back from the
                // detail does not return here.
                finish();
            }
        });
    }
    
}
