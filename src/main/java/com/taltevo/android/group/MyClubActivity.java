/*
 * Lists the groups of one club type that belong to the cached current user, with swipe-to-refresh
 * and an optional menu entry for creating a new group. onCreate reads the club type first, because
 * loadData uses it for the title, the adapter and the request. Each list request (id 100) replaces
 * mGroupDTOs in full, records the joined count through ClubHelper and stops the refresh spinner;
 * an error only stops the spinner. Bus events delivered on the main thread reload the list or
 * close the screen when their type matches.
 */
package com.taltevo.android.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.group.adapter.MyClubAdapter;
import com.taltevo.android.group.event.FinishClubEvent;
import com.taltevo.android.group.event.RefreshClubEvent;
import com.taltevo.android.group.utils.ClubHelper;
import com.taltevo.android.rest.group.ListPublicGroupsRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.ListPublicGroupCommand;
import com.taltevo.rest.group.ListPublicGroupsRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyClubActivity extends BaseFragmentActivity implements RestCallback, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MyClubActivity.class.getSimpleName();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Shared with the adapter, so it is cleared and refilled in place, never replaced.
     */
    private List<GroupDTO> mGroupDTOs = new ArrayList<>();
    private MyClubAdapter mAdapter;
    private ClubType type;

    public static void actionActivity(Context context,byte type) {
        Intent intent = new Intent(context, MyClubActivity.class);
        intent.putExtra("key_type",type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_club);
        // A missing extra falls back to the NORMAL code.
        type = ClubType.fromCode(getIntent().getByteExtra("key_type",ClubType.NORMAL.getCode()));
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void loadData() {
        String title = "我的"+ClubHelper.getTitle(type);
        setTitle(title);
        mAdapter = new MyClubAdapter(MyClubActivity.this, mGroupDTOs,type);
        mAdapter.setStyle(1);
        mRecyclerView.setAdapter(mAdapter);

        // The user id comes from the local user cache.
        listPublicGroups(UserCacheSupport.get(this).getId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The create entry is added only when ClubHelper allows creation for this type; returning
        // true still shows the menu when it has no items.
        if(ClubHelper.getCreateFlag(type)){
            getMenuInflater().inflate(R.menu.menu_create_club, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean b = true;
        switch (item.getItemId()) {
            case R.id.menu_action_create_club:
                // The create screen opens only if AccessController.verify passes for AUTH and
                // SERVICE.
                if (AccessController.verify(MyClubActivity.this, Access.AUTH, Access.SERVICE)) {
                    CreateClubActivity.actionActivity(MyClubActivity.this,type.getCode());
                }
                break;
            default:
                // Items not handled here go to the base class.
                b = super.onOptionsItemMildSelected(item);
                break;
        }
        return b;
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case 100:
                // Cleared first, so a null or empty result leaves an empty list; in that case the
                // joined count is not updated and keeps its previous value.
                mGroupDTOs.clear();
                ListPublicGroupsRestResponse restResponse = (ListPublicGroupsRestResponse) response;
                List<GroupDTO> groupDTOList = restResponse.getResponse();
                if(CollectionUtils.isNotEmpty(groupDTOList)){
                    ClubHelper.setJoinedCount(type,groupDTOList.size());//同步社区或圈子的已加入数量
                    mGroupDTOs.addAll(groupDTOList);
                }
                mAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
                // True marks id 100 as handled; other ids return false.
                return true;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()) {
            case 100:
                // On error, the list keeps its previous contents.
                mSwipeRefreshLayout.setRefreshing(false);
                return false;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishClubEvent event) {
        if (event != null && event.getType() == type) {
            if (isFinishing()) {
                return;
            }
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubEvent event) {
        if (event != null && event.getType() == type) {
            if (isFinishing()) {
                return;
            }
            // The id is read from the cache again for each event, instead of being kept in a
            // field.
            Long ownerId = UserCacheSupport.get(this).getId();
            listPublicGroups(ownerId);
        }
    }

    /**
     * 我的社区或圈子
     */
    private void listPublicGroups(Long ownerId) {
        ListPublicGroupCommand cmd = new ListPublicGroupCommand();
        cmd.setUserId(ownerId);
        // The club type code limits the query to groups of this screen's type.
        cmd.setClubType(type.getCode());
        ListPublicGroupsRequest request = new ListPublicGroupsRequest(this, cmd);
        request.setId(100);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public void onRefresh() {
        // A swipe refresh repeats the same query as the first load.
        listPublicGroups(UserCacheSupport.get(this).getId());
    }
}
