/*
 * Shows the order records of one parking lot as swipeable tabs. actionActivity packs the lot id,
 * the resource type id and the VIP parking URL into the launch intent. onCreate reads them back
 * and hands them to OrderRecordTabAdapter, which builds the pages. It then attaches that adapter
 * to the ViewPager and binds the tab strip to the pager.
 */
package com.taltevo.android.vendor.modual.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.main.adapter.ServicePagerHelper;
import com.taltevo.android.vendor.modual.park.adapter.OrderRecordTabAdapter;

public class OrderRecordActivity extends BaseFragmentActivity {

    public static void actionActivity(Context context, Long parkingLotId, long resourceTypeId, String vipParkingUrl) {
        Intent intent = new Intent(context, OrderRecordActivity.class);
        intent.putExtra("parkingLotId", parkingLotId);
        intent.putExtra("resourceTypeId", resourceTypeId);
        intent.putExtra("vipParkingUrl", vipParkingUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_record);
        ServicePagerHelper tabs = (ServicePagerHelper) findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        Intent intent = getIntent();
        // The extra keys must match those written in actionActivity, and a missing lot or resource
        // type id reads as 0.
        Long parkingLotId = intent.getLongExtra("parkingLotId", 0L);
        long resourceTypeId = intent.getLongExtra("resourceTypeId", 0L);
        String vipParkingUrl = intent.getStringExtra("vipParkingUrl");
        OrderRecordTabAdapter mRecordAdapter = new OrderRecordTabAdapter(getSupportFragmentManager(), parkingLotId, resourceTypeId, vipParkingUrl);
        pager.setAdapter(mRecordAdapter);
        tabs.setShouldExpand(true);
        tabs.setViewPager(pager);

    }
}
