/*
 * Lists a community's buildings for one category, fetched page by page through
 * EnterpriseSettledHandler. onCreate loads the first page, and scrolling to the end loads the next
 * one while a next-page anchor exists. Each response is appended to a list the adapter shares.
 * mLoading and mPageAnchor together decide whether a scroll may load. Tapping a building opens
 * SettleApplyActivity with the category and the building as JSON.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.modual.enterprisesettled.adapter.ChooseBuildingAdapter;
import com.taltevo.android.vendor.modual.enterprisesettled.settle.SettleApplyActivity;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.community.BuildingDTO;
import com.taltevo.rest.community.ListBuildingCommandResponse;
import com.taltevo.rest.community.ListBuildingsRestResponse;
import com.taltevo.rest.techpark.expansion.ApplyEntryApplyType;
import com.taltevo.rest.techpark.expansion.ApplyEntrySourceType;

import java.util.ArrayList;
import java.util.List;

/**
 * The buildings of a community open for settling in (route park-service/settle-building-list),
 * paged; a building leads to the settle-in application for it.
 */
public class BuildingActivity extends BaseFragmentActivity {

    /**
     * Grows across pages and is shared with the adapter, which reads it directly.
     */
    private final List<BuildingDTO> mBuildings = new ArrayList<>();
    private ChooseBuildingAdapter mAdapter;
    private EnterpriseSettledHandler mHandler;
    private long mCommunityId;
    private long mCategoryId;
    /**
     * Null before the first request, which then asks for the first page, and after a response with
     * no next anchor, which stops further loads.
     */
    private Long mPageAnchor;
    /**
     * True from load until the request reaches DONE or QUIT, so scrolling cannot start a second
     * request while one is running.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settle_building_list);
        if (mActionBarTitle != null) {
            setTitle(mActionBarTitle);
        }
        // Missing extras default to 0.
        mCommunityId = getIntent().getLongExtra("communityId", 0);
        mCategoryId = getIntent().getLongExtra("categoryId", 0);

        ListView listView = (ListView) findViewById(R.id.list_view);
        mAdapter = new ChooseBuildingAdapter(mBuildings);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                BuildingDTO building = mAdapter.getItem(position);
                // A building without an id is sent as 0.
                SettleApplyActivity.actionActivity(BuildingActivity.this, ApplyEntryApplyType.APPLY, ApplyEntrySourceType.BUILDING,
                        building.getId() == null ? 0 : building.getId(), mCategoryId, GsonHelper.toJson(building));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads once the last row is visible: with 20 rows, first visible 12 and 8
                // visible, 12 + 8 >= 20. An empty list never triggers this, because the first page
                // comes from onCreate.
                if (!mLoading && mPageAnchor != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    load();
                }
            }
        });

        mHandler = new EnterpriseSettledHandler(this) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                // QUIT also clears the flag, so a request that ends without DONE does not block
                // paging for good.
                if (state == RestRequestBase.RestState.DONE || state == RestRequestBase.RestState.QUIT) {
                    mLoading = false;
                }
            }

            @Override
            public void call(Request request) {
                executeRequest(request);
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                // The cast holds because listBuildings is the only request sent through this
                // handler.
                ListBuildingCommandResponse resp = ((ListBuildingsRestResponse) response).getResponse();
                // A missing response also ends paging.
                mPageAnchor = resp == null ? null : resp.getNextPageAnchor();
                if (resp != null && resp.getBuildings() != null) {
                    mBuildings.addAll(resp.getBuildings());
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        // First page, sent while mPageAnchor is still null.
        load();
    }

    private void load() {
        // Set before sending, so onScroll events during the request are ignored.
        mLoading = true;
        mHandler.listBuildings(mCommunityId, mPageAnchor, mCategoryId);
    }
}
