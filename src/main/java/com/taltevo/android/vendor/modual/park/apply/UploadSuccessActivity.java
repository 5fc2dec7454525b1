/*
 * Last screen of the parking application flow. It rebuilds the same step timeline from the lot
 * JSON in the launch extras, highlights the final label and closes when confirm is tapped.
 */
package com.taltevo.android.vendor.modual.park.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.vendor.modual.park.apply.adapter.TimelineAdapter;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.parking.ParkingConfigFlag;
import com.taltevo.rest.parking.ParkingLotDTO;

import java.util.ArrayList;
import java.util.List;

public class UploadSuccessActivity extends BaseFragmentActivity {

    private TextView mBtnConfirm;

    private RecyclerView mRecyclerView;
    /**
     * It starts at 3, the last position of the four-label timeline.
     */
    private int mCurrent = 3;
    private List<String> mTimeline = new ArrayList<>();

    private Intent data;
    private String mJson;

    private ParkingLotDTO mParkingLotDTO;

    /**
     * The bundle is required here, because putExtras receives it with no null check.
     */
    public static void actionActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, UploadSuccessActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_success);

        initView();
        initListener();

        data = getIntent();
        mJson = data.getStringExtra("json");
        mParkingLotDTO = GsonHelper.fromJson(mJson, ParkingLotDTO.class);
        // With the licence label the list has five entries and mCurrent becomes 4. In both cases
        // it points at the last label.
        if (mParkingLotDTO.getBusinessLicenseFlag().byteValue() == ParkingConfigFlag.SUPPORT.getCode()) {
            mCurrent ++;
            mTimeline.add("营业执照");
        }
        mTimeline.add("身份证");
        mTimeline.add("行驶证");
        mTimeline.add("驾驶证");
        mTimeline.add("完成");

        mRecyclerView.setAdapter(new TimelineAdapter(this, mCurrent, mTimeline));
    }

    private void initView() {
        mBtnConfirm = findViewById(R.id.btn_confirm);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    }

    private void initListener() {
        mBtnConfirm.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Confirm only closes this screen; earlier screens in the flow stay on the back
                // stack.
                finish();
            }
        });
    }
}
