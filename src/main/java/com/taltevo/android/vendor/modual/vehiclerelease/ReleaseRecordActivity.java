/*
 * Shows a task list fragment filtered to clearance cases the current user applied for under one
 * parking owner. The parking id arrives as an intent extra. parseArguments reads it before the
 * bundle is built, and the bundle passes it to the fragment as ownerId.
 */
package com.taltevo.android.vendor.modual.vehiclerelease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.modual.workflow.fragment.TaskFragment;
import com.taltevo.rest.flow.FlowCaseSearchType;
import com.taltevo.rest.flow.FlowOwnerType;
import com.taltevo.rest.parking.clearance.ParkingClearanceConst;

public class ReleaseRecordActivity extends BaseFragmentActivity {
    public static final String INTENT_PARKING_ID = "parking_id";
    private long mParkingId;
    private Fragment mFragment;

    /**
     * Stores the id under INTENT_PARKING_ID, the key that parseArguments reads back.
     */
    public static void actionActivity(Context context, long parkingId){
        Intent intent = new Intent(context, ReleaseRecordActivity.class);
        intent.putExtra(INTENT_PARKING_ID, parkingId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_record);
        setTitle("放行记录");
        parseArguments();

        // The fragment gets its filters only through this bundle, so these keys must match what
        // TaskFragment reads.
        Bundle bundle = new Bundle();
        bundle.putByte("searchType", FlowCaseSearchType.APPLIER.getCode());
        bundle.putByte("caseStatus", (byte) -1);
        bundle.putLong("moduleId", ParkingClearanceConst.MODULE_ID);
        bundle.putString("ownerType", FlowOwnerType.PARKING.getCode());
        bundle.putLong("ownerId", mParkingId);
        mFragment =  TaskFragment.newInstance(bundle);
        // replace rather than add, so the container holds only this fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
    }

    private void parseArguments(){

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Without the extra the id stays 0, and that 0 is sent as ownerId.
            mParkingId = bundle.getLong(INTENT_PARKING_ID, 0);
        }
    }

}
