/*
 * Searches by keyword for either public clubs or the active members of one club, depending on the
 * type extra that actionActivity puts in the intent. onCreate reads the extras, sets up the search
 * box and list, then attaches the adapter for that mode. The keyboard's search action loads page
 * one, and scrolling to the last row loads the next page using the stored anchor. Both queries
 * report to onRestComplete, which replaces or extends the list and switches between the tip text
 * and the list. In member mode, bus events can reload the results or close the screen.
 */
package com.taltevo.android.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.group.adapter.AllClubAdapter;
import com.taltevo.android.group.adapter.MemberRecyclerAdapter;
import com.taltevo.android.group.event.FinishMemberEvent;
import com.taltevo.android.group.event.RefreshClubMemberEvent;
import com.taltevo.android.group.model.MemberItem;
import com.taltevo.android.group.utils.ClubHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.group.ListGroupsByNamespaceIdRequest;
import com.taltevo.android.rest.group.ListMembersInStatusRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.ListGroupCommandResponse;
import com.taltevo.rest.group.ListGroupsByNamespaceIdCommand;
import com.taltevo.rest.group.ListGroupsByNamespaceIdRestResponse;
import com.taltevo.rest.group.ListMemberCommandResponse;
import com.taltevo.rest.group.ListMemberInStatusCommand;
import com.taltevo.rest.group.ListMembersInStatusRestResponse;
import com.taltevo.rest.organization.PrivateFlag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.Subscribe;

public class SearchClubActivity extends BaseFragmentActivity implements RestCallback {

    /**
     * Intent extra keys shared by actionActivity and parseArguments; the club-type extra instead
     * uses a literal key written at both sites.
     */
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_BUNDLE = "bundle";
    private static final String EXTRA_MY_CLUB  = "myClub";

    /**
     * Values for the type extra. parseArguments falls back to 0 when the extra is missing, which
     * matches neither mode, so onCreate attaches no adapter.
     */
    public static final int TYPE_CLUB =  1;
    public static final int TYPE_MEMBER = 2;

    private EditText mEditSearch;
    private String mKeyword;
    private boolean isMyClub;

    private TextView mTvTips;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Index of the last row on screen, updated on every scroll callback and compared with the
     * adapter's item count to detect reaching the end.
     */
    private int lastVisibleItem;

    private int mType;
    /**
     * Anchor sent with the next page request: set to 0 by a new search, replaced by each
     * response's next anchor, and null once the server returns no further page.
     */
    private Long mNextPageAnchor;
    /**
     * True while a member request is in flight, so the scroll listener does not start a second
     * one; set in loadMembers and cleared in onRestStateChanged.
     */
    private boolean mLoading;

    /**
     * Request ids that onRestComplete and onRestError switch on to tell the two queries apart.
     */
    private final int REQUEST_CLUB = 1;
    private final int REQUEST_MEMBER = 2;

    private AllClubAdapter mClubAdapter;
    /**
     * Backing list handed to AllClubAdapter; responses change it in place, so the adapter sees new
     * rows through the shared reference.
     */
    private List<GroupDTO> mGroupDTOs = new ArrayList<>();

    private MemberRecyclerAdapter mMemberAdapter;
    /**
     * List the member adapter renders, rebuilt from the three section lists below after each
     * response; each section keeps a header row at index 0 followed by the members gathered across
     * pages.
     */
    private ArrayList<MemberItem> items = new ArrayList<>();
    private ArrayList<MemberItem> creatorItems = new ArrayList<>();
    private ArrayList<MemberItem> adminItems = new ArrayList<>();
    private ArrayList<MemberItem> userItems = new ArrayList<>();

    /**
     * Group id, caller's role and transfer flag from the optional bundle extra; they stay 0, 0 and
     * false when no bundle is passed.
     */
    private long mMemberGroupId;
    private long appRole;
    private boolean isTransfer;
    private ClubType clubType;



    public static void actionActivity(Context context, int type, Bundle bundle, byte clubType) {
        actionActivity(context, type, bundle, clubType, false);
    }

    /**
     * The context must be an Activity because of the cast below that applies the open transition.
     * The bundle is attached only when non-null, and the club type goes under a literal key that
     * parseArguments reads back.
     */
    public static void actionActivity(Context context, int type, Bundle bundle, byte clubType, boolean isMyClub) {
        Intent intent=  new Intent(context, SearchClubActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (bundle != null) {
            intent.putExtra(EXTRA_BUNDLE, bundle);
        }
        intent.putExtra("key_type", clubType);
        intent.putExtra(EXTRA_MY_CLUB, isMyClub);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_club);
        // Order matters: parseArguments sets mType and clubType, which the search bar callbacks
        // and adapter setup read, and initView must create the RecyclerView before an adapter is
        // attached.
        parseArguments();
        initSearchBar();
        initView();
        if (mType == TYPE_CLUB) {
            initClubData();
        } else if (mType == TYPE_MEMBER) {
            initMemberData();
        }
    }


    private void parseArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            mType = intent.getIntExtra(EXTRA_TYPE, 0);
            // A missing club-type byte falls back to the NORMAL code.
            clubType = ClubType.fromCode(intent.getByteExtra("key_type", ClubType.NORMAL.getCode()));
            isMyClub = intent.getBooleanExtra(EXTRA_MY_CLUB, false);

            Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
            if (bundle != null) {
                mMemberGroupId = bundle.getLong("group_id", 0l);
                appRole = bundle.getLong("member_role", 0l);
                isTransfer = bundle.getBoolean("is_transfer", false);
            }
        }
    }

    private void initSearchBar() {
        //设置toolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final SearchView searchView = (SearchView) findViewById(R.id.searchView);

        View searchplate = searchView.findViewById(R.id.search_plate);
        // setColorFilter
        searchplate.getBackground().setColorFilter(0xffc8c7cc, PorterDuff.Mode.MULTIPLY);
        // Expanding the action view and clearing iconified keep the text field open from the start
        // rather than showing only the search icon.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.setQueryHint("搜索");

        // The inner EditText is fetched so its IME action can be forced to search and handled
        // here.
        mEditSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearch = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    hideSoftInputFromWindow();
                    // The trimmed text becomes the stored keyword, so scroll-triggered loads reuse
                    // it until the next search.
                    mKeyword = mEditSearch.getText().toString().trim();
                    if (Utils.isNullString(mKeyword)) {
                        ToastManager.showToastShort(SearchClubActivity.this, "请输入搜索内容");
                    }else {
                        searchView.clearFocus();
                        isSearch = true;
                        // Anchor 0 marks a fresh first page, which makes onRestComplete drop the
                        // previous results before adding new ones.
                        mNextPageAnchor = 0l;
                        if (mType == TYPE_CLUB) {
                            loadClub(mNextPageAnchor, EntityHelper.getCurrentCommunityId(), BuildConfig.NAMESPACE, PrivateFlag.PUBLIC.getCode(), mKeyword, null);
                        }else if (mType == TYPE_MEMBER) {
                            loadMembers(mNextPageAnchor, mMemberGroupId, TrueOrFalseFlag.TRUE.getCode(), GroupMemberStatus.ACTIVE.getCode(), mKeyword);
                        }
                    }
                }
                // Returns true to consume the action only when a search started; an empty keyword
                // shows a toast and passes the event on.
                return isSearch;
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                    if(mType == TYPE_CLUB) {
                        // Detects the end of the list: with 10 rows the last visible index is 9,
                        // and 9 + 1 == 10 loads the next page. This happens only once scrolling
                        // has stopped and the adapter has not been told loading is over.
                        if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem +1 == mClubAdapter.getItemCount()) {
                            if (!mClubAdapter.isStopLoadingMore()) {
                                loadClub(mNextPageAnchor, EntityHelper.getCurrentCommunityId(), BuildConfig.NAMESPACE, PrivateFlag.PUBLIC.getCode(), mKeyword, null);
                            }
                        }
                    }
                else if(mType == TYPE_MEMBER) {
                        if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mMemberAdapter.getItemCount()) {
                            // Member paging also checks mLoading, so a second idle event during a
                            // running request does not fetch the same page twice.
                            if (!mMemberAdapter.isStopLoadingMore() && !mLoading) {
                                loadMembers(mNextPageAnchor, mMemberGroupId, TrueOrFalseFlag.TRUE.getCode(), GroupMemberStatus.ACTIVE.getCode(), mKeyword);
                            }
                        }
                    }
                }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // The tip view starts visible and the list hidden; onRestComplete swaps them once results
        // arrive.
        mTvTips.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void initClubData() {
        mClubAdapter = new AllClubAdapter(this, this, mGroupDTOs, clubType);
        mClubAdapter.setStyle(0);
        mRecyclerView.setAdapter(mClubAdapter);
    }

    private void initMemberData() {
        mMemberAdapter = new MemberRecyclerAdapter(this, items, clubType);
        // The adapter gets the transfer flag, caller's role and group id from the bundle. Its
        // header view is turned off, so results start directly with the first section.
        mMemberAdapter.setParams(isTransfer, appRole, mMemberGroupId);
        mMemberAdapter.setShowHeaderView(false);
        mRecyclerView.setAdapter(mMemberAdapter);
    }


    /**
     * The progress shown here is hidden by onRestComplete or onRestError for REQUEST_CLUB.
     */
    private void loadClub(Long pageAnchor, Long communityId, Integer namespaceId, Byte privateFlag, String keywords, Long categoryId) {
        showProgress("搜索中...");
        ListGroupsByNamespaceIdCommand cmd = new ListGroupsByNamespaceIdCommand();
        cmd.setPageAnchor(pageAnchor);
        cmd.setCommunityId(communityId);
        cmd.setNamespaceId(namespaceId);
        cmd.setPrivateFlag(privateFlag);
        cmd.setKeywords(keywords);
        cmd.setCategoryId(categoryId);
        // The club type chosen at launch filters the query along with the keyword, community and
        // namespace.
        cmd.setClubType(clubType.getCode());
        ListGroupsByNamespaceIdRequest mListGroupsByNamespaceIdRequest = new ListGroupsByNamespaceIdRequest(this, cmd);
        mListGroupsByNamespaceIdRequest.setId(REQUEST_CLUB);
        mListGroupsByNamespaceIdRequest.setRestCallback(this);
        executeRequest(mListGroupsByNamespaceIdRequest.call());
    }

    private void loadMembers(Long pageAnchor, Long groupId, Byte includeCreator, Byte status, String keyword) {
        // An empty keyword sends nothing and leaves mLoading unchanged, so a refresh event before
        // any search does no work.
        if(!TextUtils.isEmpty(keyword)) {
            ListMemberInStatusCommand cmd = new ListMemberInStatusCommand();
            cmd.setGroupId(groupId);
            cmd.setKeyword(keyword);
            cmd.setIncludeCreator(includeCreator);
            cmd.setPageAnchor(pageAnchor);
            cmd.setStatus(status);

            ListMembersInStatusRequest listMembersInStatusRequest = new ListMembersInStatusRequest(this, cmd);
            listMembersInStatusRequest.setId(REQUEST_MEMBER);
            listMembersInStatusRequest.setRestCallback(this);
            // Set just before dispatch, so the scroll listener treats the request as running until
            // onRestStateChanged reports DONE or QUIT.
            mLoading = true;
            executeRequest(listMembersInStatusRequest.call());
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        boolean isSucceed = true;

        switch (request.getId()) {
            case REQUEST_CLUB:
                hideProgress();
                // A null or 0 anchor on the sent command marks a first page, so earlier results
                // are dropped; later pages are appended.
                if (((ListGroupsByNamespaceIdCommand)request.getCommand()).getPageAnchor() == null || 0 == ((ListGroupsByNamespaceIdCommand)request.getCommand()).getPageAnchor()) {
                    mGroupDTOs.clear();
                }
                ListGroupsByNamespaceIdRestResponse listGroupsByNamespaceIdRestResponse = (ListGroupsByNamespaceIdRestResponse) response;
                ListGroupCommandResponse resp = listGroupsByNamespaceIdRestResponse.getResponse();
                mNextPageAnchor = resp.getNextPageAnchor();

                List<GroupDTO> temp = resp.getGroups();
                // In my-club mode, groups that ClubHelper reports as not joined are removed from
                // this page before it is appended, so a page can shrink or end up empty after
                // filtering.
                if (isMyClub && CollectionUtils.isNotEmpty(temp)) {
                    Iterator<GroupDTO> iterator = temp.iterator();
                    while (iterator.hasNext()) {
                        GroupDTO groupDTO = iterator.next();
                        if (!ClubHelper.isJoined(groupDTO)) {
                            iterator.remove();
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(temp)) {
                    mGroupDTOs.addAll(temp);
                    if (mRecyclerView.getVisibility() != View.VISIBLE) {
                        mTvTips.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                }else {
                    // An empty page replaces the list with the no-results tip only when there is
                    // no further page; if a next anchor is present, the current list stays.
                    if (mNextPageAnchor == null || mNextPageAnchor == 0) {
                        mTvTips.setVisibility(View.VISIBLE);
                        mTvTips.setText("没有更多的搜索结果");
                        mRecyclerView.setVisibility(View.GONE);
                    }
                }
                // Only a null anchor stops further loading: with a next anchor of 20, paging stays
                // on and the next idle scroll at the end requests from 20.
                mClubAdapter.setStopLoadingMore(mNextPageAnchor==null);

                break;
            case REQUEST_MEMBER:
                // A null response skips rebuilding the list but still refreshes the adapter and
                // the tip/list visibility below.
                if (response != null) {
                    // The anchor is read from the request itself, so a first-page response clears
                    // the lists even if mNextPageAnchor has changed since it was sent.
                    Long requestPageAnchor = ((ListMembersInStatusRequest)request).getRequestPageAnchor();
                    if (requestPageAnchor == null || 0 == requestPageAnchor) {
                        items.clear();
                        creatorItems.clear();
                        adminItems.clear();
                        userItems.clear();
                    }

                    // Each section gets its header row (type 0 with the section label) once after
                    // a reset; later pages find it present and only append members.
                    if (CollectionUtils.isEmpty(creatorItems)) {
                        MemberItem groupItem = new MemberItem();
                        groupItem.type = 0;
                        groupItem.text = "创建者";
                        creatorItems.add(groupItem);
                    }
                    if (CollectionUtils.isEmpty(adminItems)) {
                        MemberItem groupItem = new MemberItem();
                        groupItem.type = 0;
                        groupItem.text = "管理员";
                        adminItems.add(groupItem);
                    }
                    if (CollectionUtils.isEmpty(userItems)) {
                        MemberItem groupItem = new MemberItem();
                        groupItem.type = 0;
                        groupItem.text = "成员";
                        userItems.add(groupItem);
                    }

                    ListMembersInStatusRestResponse listMembersInStatusRestResponse = (ListMembersInStatusRestResponse) response;
                    ListMemberCommandResponse listMemberCommandResponse = listMembersInStatusRestResponse.getResponse();
                    if (listMemberCommandResponse != null && listMemberCommandResponse.getMembers() != null) {
                        List<GroupMemberDTO> members = listMemberCommandResponse.getMembers();
                        for (GroupMemberDTO memberDTO : members) {
                            if (memberDTO.getMemberRole() != null) {
                                // This local shadows the appRole field: it holds the member's
                                // role, while the field holds the caller's role passed to the
                                // adapter.
                                long appRole = memberDTO.getMemberRole();
                                MemberItem groupItem = new MemberItem();
                                groupItem.type = MemberItem.getMemberType(clubType);
                                groupItem.groupMemberDTO = memberDTO;
                                // Role codes 4, 5 and 7 put the member in the creator, admin and
                                // ordinary-member sections; members with a null or any other role
                                // are left out.
                                if (appRole == 4L) {
                                    creatorItems.add(groupItem);
                                } else if (appRole == 5L) {
                                    adminItems.add(groupItem);
                                } else if (appRole == 7L) {
                                    userItems.add(groupItem);
                                }
                            }
                        }

                        // The list shown by the adapter is rebuilt from the accumulated sections,
                        // so it is emptied first.
                        items.clear();
                        // A section is added only when it holds more than its header: [header] has
                        // size 1 and is skipped, [header, member] has size 2 and is shown.
                        // Transfer mode leaves out the creator section entirely.
                        if(isTransfer){
                            if (adminItems.size() > 1) {
                                items.addAll(adminItems);
                            }
                            if (userItems.size() > 1) {
                                items.addAll(userItems);
                            }
                        } else {
                            if (creatorItems.size() > 1) {
                                items.addAll(creatorItems);
                            }
                            if (adminItems.size() > 1) {
                                items.addAll(adminItems);
                            }
                            if (userItems.size() > 1) {
                                items.addAll(userItems);
                            }
                        }

                        // The anchor and stop flag are updated only when the response carries a
                        // member list; otherwise the previous anchor stays.
                        mNextPageAnchor = listMemberCommandResponse.getNextPageAnchor();
                        mMemberAdapter.setStopLoadingMore(mNextPageAnchor==null);
                    }
                }

                mMemberAdapter.notifyDataSetChanged();

                // With no rows, the tip replaces the list only if no further page exists; with
                // rows, the list is shown if it was hidden.
                if (CollectionUtils.isEmpty(items)) {
                    if (mNextPageAnchor == null || mNextPageAnchor == 0) {
                        mTvTips.setVisibility(View.VISIBLE);
                        mTvTips.setText("没有更多的搜索结果");
                        mRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    if (mRecyclerView.getVisibility() != View.VISIBLE) {
                        mTvTips.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                // Unknown request ids report false; both known ids return true.
                isSucceed = false;
                break;
        }

        return isSucceed;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // Only the club query shows progress, so only its failure hides it here; mLoading for
        // member requests is cleared in onRestStateChanged.
        if (request.getId() == REQUEST_CLUB) {
            hideProgress();
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Runs for both queries; either end state releases the scroll guard, and any other state
        // leaves mLoading as it is.
        if (state == RestRequestBase.RestState.DONE || state == RestRequestBase.RestState.QUIT) {
            mLoading = false;
        }
    }

    @Subscribe
    public void onEvent(RefreshClubMemberEvent event) {
        if(event != null) {
            // Events are ignored unless they carry this screen's club type and the screen is in
            // member mode.
            if(event.getType() == clubType && mType == TYPE_MEMBER) {
                if(!isFinishing()) {
                    // A null anchor counts as a first page, so the reload clears the sections and
                    // fetches the current keyword's results from the start.
                    mNextPageAnchor = null;
                    //不用显示加载进度条
                    loadMembers(mNextPageAnchor, mMemberGroupId, TrueOrFalseFlag.TRUE.getCode(), GroupMemberStatus.ACTIVE.getCode(), mKeyword);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(FinishMemberEvent event) {
        if(event != null) {
            // Closes the search screen on a matching member-mode event unless it is already
            // finishing.
            if(event.getType() == clubType && mType == TYPE_MEMBER) {
                if(!isFinishing()) {
                    finish();
                }
            }
        }
    }
}
