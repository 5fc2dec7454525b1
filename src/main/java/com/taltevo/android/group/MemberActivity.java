/*
 * Shows the active members of one group in three sections (creator, administrators, ordinary
 * members) and loads further pages as the user scrolls to the end. actionActivity packs the group
 * id, the caller's role, the transfer flag and the club type into extras, which onCreate reads
 * before building the adapter and asking for the first page with a null anchor. Each response adds
 * members to three section lists, each opened by a header item, then rebuilds the flat items list
 * that the adapter shows; in transfer mode the creator section is left out. mLoading and the
 * adapter's stop flag keep scrolling from sending overlapping requests, and bus events for the
 * same club type restart from the first page or close the screen.
 */
package com.taltevo.android.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.group.adapter.MemberRecyclerAdapter;
import com.taltevo.android.group.event.FinishMemberEvent;
import com.taltevo.android.group.event.RefreshClubMemberEvent;
import com.taltevo.android.group.model.MemberItem;
import com.taltevo.android.rest.group.ListMembersInStatusRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.GroupMemberDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.ListMemberCommandResponse;
import com.taltevo.rest.group.ListMemberInStatusCommand;
import com.taltevo.rest.group.ListMembersInStatusRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * 社区,圈子成员列表
 */
public class MemberActivity extends BaseFragmentActivity implements RestCallback{

    /**
     * Flat list shared with the adapter; rebuilt from the three section lists on every response.
     */
    private ArrayList<MemberItem> items = new ArrayList<>();
    private ClubType type;//社区,圈子类型
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView recyclerView;
    private MemberRecyclerAdapter adapter;
    private int mLastVisibleItem;
    /**
     * Next page anchor from the last response; null asks for the first page.
     */
    private Long mPageAnchor = null;
    /**
     * True from sending a request until its state reaches DONE or QUIT.
     */
    private boolean mLoading;
    private Long groupId;
    private Long appRole;//自己的角色ID
    private boolean isTransfer;//是否为移交

    /**
     * Each section list holds a header item at index 0, followed by the members gathered across
     * all pages loaded so far.
     */
    private ArrayList<MemberItem> creatorItems = new ArrayList<>();//创建者
    private ArrayList<MemberItem> adminItems = new ArrayList<>();//管理员
    private ArrayList<MemberItem> userItems = new ArrayList<>();//成员



    /**
     * isTransfer 是否为移交,true：移交.false:移除
     */
    public static void actionActivity(Context context,Long groupId,Long appRole,boolean isTransfer,byte type) {
        Intent intent = new Intent(context, MemberActivity.class);
        intent.putExtra("group_id",groupId);
        intent.putExtra("member_role",appRole);
        intent.putExtra("is_transfer",isTransfer);
        intent.putExtra("key_type",type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        // Must run before initView, because the adapter is built with type, isTransfer, appRole
        // and groupId.
        parseArguments();
        initView();
        listMembersInStatus(mPageAnchor);
    }

    private void parseArguments() {
        Intent intent = getIntent();
        if (null != intent) {
            // The boxed Long is stored as a Serializable extra; if the extra is absent, the field
            // stays null.
            groupId = (Long) intent.getSerializableExtra("group_id");
            appRole = (Long) intent.getSerializableExtra("member_role");
            isTransfer = intent.getBooleanExtra("is_transfer",false);
            // A missing key_type falls back to the NORMAL code.
            type = ClubType.fromCode(intent.getByteExtra("key_type",ClubType.NORMAL.getCode()));
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        adapter = new MemberRecyclerAdapter(this, items,type);
        adapter.setParams(isTransfer,appRole,groupId);
        // The header view is shown only for NORMAL clubs.
        adapter.setShowHeaderView(type==ClubType.NORMAL);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads more only when scrolling stops on the last row; with 20 adapter items, a
                // last visible position of 19 gives 19 + 1 == 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mLastVisibleItem + 1 == adapter.getItemCount()) {
                    if(!adapter.isStopLoadingMore() && !mLoading){
                        listMembersInStatus(mPageAnchor);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Cached here because the state callback does not compute the position itself.
                mLastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 获取R.layout.activity_member的列表
     */
    public void listMembersInStatus(Long pageAnchor) {
        ListMemberInStatusCommand cmd = new ListMemberInStatusCommand();
        cmd.setGroupId(groupId);
        cmd.setIncludeCreator(TrueOrFalseFlag.TRUE.getCode());//返回组织的创建者
        cmd.setPageAnchor(pageAnchor);
        cmd.setStatus(GroupMemberStatus.ACTIVE.getCode());//状态为已接受
        // Cleared in onRestStateChanged, not here on completion, so errors also release the lock.
        mLoading = true;
        ListMembersInStatusRequest request = new ListMembersInStatusRequest(this, cmd);
        // This id selects the matching case in onRestComplete.
        request.setId(114);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case 114:
                if (null != response) {
                    // The anchor this request was sent with: null or 0 means first page, so all
                    // sections are reset; later pages keep earlier members and append to them.
                    Long requestPageAnchor = ((ListMembersInStatusRequest)request).getRequestPageAnchor();
                    if(null == requestPageAnchor || 0 == requestPageAnchor){
                        items.clear();
                        creatorItems.clear();
                        adminItems.clear();
                        userItems.clear();
                    }
                    // Always cleared, because the sections below already hold every page and are
                    // added back in full.
                    items.clear();
                    //防止分页空数据造成无section以及items
                    if(CollectionUtils.isEmpty(creatorItems)){
                        MemberItem item = new MemberItem();
                        item.type = 0;
                        item.text = "创建者";
                        creatorItems.add(item);
                    }
                    if(CollectionUtils.isEmpty(adminItems)){
                        MemberItem item = new MemberItem();
                        item.type = 0;
                        item.text = "管理员";
                        adminItems.add(item);
                    }
                    if(CollectionUtils.isEmpty(userItems)){
                        MemberItem item = new MemberItem();
                        item.type = 0;
                        item.text = "成员";
                        userItems.add(item);
                    }
                    ListMembersInStatusRestResponse restResponse = (ListMembersInStatusRestResponse)response;
                    ListMemberCommandResponse resp = restResponse.getResponse();
                    if(null != resp){
                        if(null != resp.getMembers()){
                            List<GroupMemberDTO> members = resp.getMembers();
                            for (GroupMemberDTO member : members){
                                // Members with no role are skipped, and roles other than the three
                                // listed fall through every branch and are dropped.
                                if(null != member.getMemberRole()){
                                    //角色id,4:创建者,5:管理员,7:普通成员
                                    long role_id = member.getMemberRole();
                                    MemberItem item = new MemberItem();
                                    // Row type is derived from the club type, so all member rows
                                    // on this screen share one layout type.
                                    item.type = MemberItem.getMemberType(type);
                                    item.groupMemberDTO = member;
                                    if(role_id==4){
                                        creatorItems.add(item);
                                    }else if(role_id==5){
                                        adminItems.add(item);
                                    }else if(role_id==7){
                                        userItems.add(item);
                                    }
                                }
                            }
                        }
                    }
                    //如果成员列表没有其他成员那么脚头部不显示
                    if(isTransfer){//是否为移交成员
                        //如果管理员中没有人,那么头部不显示
                        if(adminItems.size()>1){
                            items.addAll(adminItems);
                        }
                        //如果成员中没有人,那么脚头部不显示
                        if(userItems.size()>1){
                            items.addAll(userItems);
                        }
                    }else{
                        // Outside transfer mode, the creator section is shown first.
                        if(creatorItems.size()>1){
                            items.addAll(creatorItems);
                        }
                        if(adminItems.size()>1){
                            items.addAll(adminItems);
                        }
                        if(userItems.size()>1){
                            items.addAll(userItems);
                        }
                    }
                    // The anchor advances only when the response carries a member list; a null
                    // next anchor tells the adapter to stop loading more pages.
                    if(null != resp && null != resp.getMembers()){
                        mPageAnchor = resp.getNextPageAnchor();
                        adapter.setStopLoadingMore(null==mPageAnchor?true:false);
                    }
                }
                // Runs even when the response is null, so the list is redrawn as it stands.
                adapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Errors change nothing here; the loading flag is reset through onRestStateChanged.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        if (state == RestRequestBase.RestState.DONE || state == RestRequestBase.RestState.QUIT) {
            mLoading = false;
        }
    }

    @Subscribe
    public void onEvent(RefreshClubMemberEvent event) {
        // Only events for this screen's club type are handled; resetting the anchor to null makes
        // the response count as a first page, so all sections are rebuilt.
        if(null != event && event.getType() == type){
            if (isFinishing()) {
                return;
            }
            mPageAnchor = null;
            listMembersInStatus(mPageAnchor);
        }
    }

    @Subscribe
    public void onEvent(FinishMemberEvent event) {
        // A matching type closes the screen; if it is already finishing, nothing happens.
        if(null != event && event.getType() == type){
            if (isFinishing()) {
                return;
            }
            finish();
        }
    }

}
