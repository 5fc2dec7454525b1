/*
 * Shows reservation records in a tab strip above a ViewPager whose pages come from
 * ReservationRecordAdapter. The records are filtered by a pay mode and a resource type id passed
 * in the launching intent.
 */
package com.taltevo.android.vendor.modual.resourcereservation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.main.adapter.ServicePagerHelper;
import com.taltevo.android.vendor.modual.resourcereservation.adapter.ReservationRecordAdapter;
import com.taltevo.rest.rentalv2.admin.PayMode;

public class ReservationRecordActivity extends BaseFragmentActivity {

    public static void actionActivity(Context context, Byte mode, Long resourceTypeId) {
        Intent intent = new Intent(context, ReservationRecordActivity.class);
        intent.putExtra("key_pay_mode", mode);
        intent.putExtra("key_resource_type_id", resourceTypeId);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the screens above it
        // removed and is reused rather than recreated, so onCreate does not run again for it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_record);

        ServicePagerHelper mTabPageIndicator = (ServicePagerHelper)findViewById(R.id.tabs);
        ViewPager mPager = (ViewPager)findViewById(R.id.pager);

        Intent intent = getIntent();
        // Missing extras fall back to the online-pay code and a resource type id of 0.
        Byte payMode = intent.getByteExtra("key_pay_mode", PayMode.ONLINE_PAY.getCode());
        Long resourceTypeId = intent.getLongExtra("key_resource_type_id", 0L);

        // The adapter gets this activity's support fragment manager, so the pages it creates are
        // fragments held by this activity, and it is given the same two filters.
        ReservationRecordAdapter mRecordAdapter = new ReservationRecordAdapter(getSupportFragmentManager(), payMode, resourceTypeId);

        mPager.setAdapter(mRecordAdapter);

        mTabPageIndicator.setShouldExpand(true);
        mTabPageIndicator.setViewPager(mPager);
    }
}
