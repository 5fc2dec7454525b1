/*
 * Searches the user's own or shared reminds by keyword and shows the results in a paged list. The
 * launching intent decides the list type, the category and the shared user. Submitting a query
 * resets paging and calls listSelfReminds or listShareReminds, which send a query for undone
 * reminds plus a paged query for done reminds through RestRequestManager. onRestComplete fills the
 * adapter, advances mPageOffset and clears the isLocked flag, and scrolling near the end fetches
 * the next page. Requests are tagged with the activity's toString() so onDestroy can cancel them,
 * and detachPendingRequests drops the callbacks of an earlier search so its late replies are
 * ignored.
 */
package com.taltevo.android.oa.remind.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.core.log.Utils;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.remind.adapter.OARemindSearchListAdapter;
import com.taltevo.android.oa.remind.bean.OARemindBean;
import com.taltevo.android.oa.remind.helper.OARemindBeanConvertHelper;
import com.taltevo.android.oa.remind.rest.ListSelfRemindsRequest;
import com.taltevo.android.oa.remind.rest.ListShareRemindsRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.remind.ListRemindResponse;
import com.taltevo.rest.remind.ListSelfRemindCommand;
import com.taltevo.rest.remind.ListSelfRemindsRestResponse;
import com.taltevo.rest.remind.ListShareRemindCommand;
import com.taltevo.rest.remind.ListShareRemindsRestResponse;
import com.taltevo.rest.remind.RemindStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * OA搜索界面
 */
public class OARemindSearchActivity extends BaseFragmentActivity implements Progress.Callback , RestCallback {

    /**
     * Ids stamped on each request so that onRestComplete can tell which response type and command
     * class to cast to.
     */
    private static final int REQUEST_LIST_SELF_REMINDS = 1;
    private static final int REQUEST_LIST_SHARE_REMINDS = 2;

    private Toolbar mTbOARemindSearch;
    private SearchView mSvOARemindSearch;
    private TextView mTvOARemindCancel;
    private FrameLayout mRlOARemindContainer;
    private RecyclerView mRvOARemindSearchList;

    private EditText mEtOARemindSearchKeyword;

    /**
     * Set when a load starts, so scroll events or repeated submits cannot start a second load
     * until a response, an error or a reset clears it.
     */
    private Boolean isLocked = false;


    /**
     * Number of done reminds asked for per page. Half of it is also the scroll distance from the
     * end that triggers the next page.
     */
    private int mPageSize = 50;
    /**
     * Null means the next load is the first page. It then also fetches the undone reminds and
     * replaces the done list instead of appending to it. Otherwise it holds the server's next-page
     * offset.
     */
    private Integer mPageOffset;
    /**
     * Last submitted query. Scrolling, onResume and refresh reuse it to reload or page.
     */
    private String mKeyword;
    /**
     * Every request sent since the last reset. It is kept only so their callbacks can be detached
     * when a new search starts.
     */
    private final List<RestRequestBase> mPendingRequests = new ArrayList<>();

    private Progress mOARemindProgress;
    private OARemindSearchListAdapter mOaRemindSearchListAdapter;

    /**
     * Read from the intent extras. A value of 0 searches the user's own reminds and any other
     * value searches shared ones.
     */
    private Byte mListType;
    /**
     * Left null unless a positive category id was passed. It filters own reminds only.
     */
    private Long mRemindCategoryId;
    /**
     * Left null unless a positive user id was passed. It filters shared reminds only.
     */
    private Long mShareUserId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_remind_search);
        initialize();
    }

    /**
     * The order matters: parseArgument must set mListType before initData hands it to the adapter,
     * and initListenr creates the adapter that initData then attaches.
     */
    private void initialize() {
        parseArgument();
        initViews();
        initListenr();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancels every request queued under this activity's toString() tag, the same tag each
        // list method uses when adding requests.
        RestRequestManager.cancelAll(toString());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads from the first page on return, for example after a remind was edited in another
        // screen, but only once a search has been made.
        if (!Utils.isEmpty(mKeyword)) {
            refresh();
        }
    }

    private void parseArgument() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing extra falls back to 0, which means the user's own reminds.
            mListType = bundle.getByte("remindType", (byte) 0);

            long remindCategoryId = bundle.getLong("remind_category_id", 0);
            if (remindCategoryId > 0) {
                mRemindCategoryId = remindCategoryId;
            }

            long remindUserId = bundle.getLong("remindUserId", 0);
            if (remindUserId > 0) {
                mShareUserId = remindUserId;
            }
        }
    }


    private void initViews() {

        mTbOARemindSearch = (Toolbar) findViewById(R.id.tb_oa_remind_search);
        setSupportActionBar(mTbOARemindSearch);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // 标题的左侧添加一个返回图标
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // 设置显示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSvOARemindSearch = (SearchView) findViewById(R.id.sv_oa_remind_search);

        mTvOARemindCancel = (TextView) findViewById(R.id.tv_oa_remind_cancel);

        mRlOARemindContainer = (FrameLayout) findViewById(R.id.frame_oa_remind_container);
        mRvOARemindSearchList = (RecyclerView) findViewById(R.id.rv_oa_remind_search_list);

        // Expands the search box without taking focus, so the keyboard does not pop up as soon as
        // the screen opens.
        mSvOARemindSearch.setIconified(false);
        mSvOARemindSearch.setQueryHint("搜索");
        mSvOARemindSearch.clearFocus();
        mSvOARemindSearch.onActionViewExpanded();

        // Show a search action on the keyboard
        mEtOARemindSearchKeyword = (EditText)mSvOARemindSearch.findViewById(R.id.search_src_text);
        mEtOARemindSearchKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEtOARemindSearchKeyword.setTextSize(16);
        mEtOARemindSearchKeyword.setTextColor(getResources().getColor(R.color.sdk_color_008));


        mOARemindProgress = new Progress(this, this);
        // Lets Progress switch the container between the result list and its empty, error and
        // loading states. It starts out showing the list.
        mOARemindProgress.attach(mRlOARemindContainer, mRvOARemindSearchList);
        mOARemindProgress.loadingSuccess();
    }

    private void initListenr() {

        mTvOARemindCancel.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                finish();
            }
        });




        mOaRemindSearchListAdapter = new OARemindSearchListAdapter(this);
        mOaRemindSearchListAdapter.setOnItemClickListener(new OARemindSearchListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OARemindBean oaRemindBean, byte remindType) {
                // Type 0 is the user's own list. A remind the current user owns opens in the
                // create screen by its id. A remind owned by someone else opens in the share
                // detail screen by its tracked remind id.
                if (remindType == 0){
                    if (oaRemindBean.getOwnerUserId().longValue() == UserCacheSupport.get(TaltevoApp.getContext()).getId().longValue()){
                        Intent intent = new Intent(OARemindSearchActivity.this, OARemindCreateActivity.class);
                        intent.putExtra("remindId", oaRemindBean.getId());
                        startActivity(intent);
                    } else {
                            Intent intent = new Intent(OARemindSearchActivity.this, OARemindShareDetailActivity.class);
                            intent.putExtra("remindId", oaRemindBean.getTrackRemindId());
                            intent.putExtra("remindUserId", oaRemindBean.getOwnerUserId());
                            startActivity(intent);
                    }
                } else {
                    // Items from a shared list always open in the share detail screen, using the
                    // remind's own id and its owner.
                    Intent intent = new Intent(OARemindSearchActivity.this, OARemindShareDetailActivity.class);
                    intent.putExtra("remindId", oaRemindBean.getId());
                    intent.putExtra("remindUserId", oaRemindBean.getOwnerUserId());
                    startActivity(intent);
                }
            }
        });


        mSvOARemindSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Resets paging for a new query: earlier requests stop delivering, the lock is
                // released and the offset is cleared, so the load below starts again from the
                // first page.
                detachPendingRequests();
                unlock();
                mPageOffset = null;
                mKeyword = query;
                if (mListType.byteValue() == 0) {
                    listSelfReminds(query);
                } else {
                    listShareReminds(query);
                }


                // Returning true tells SearchView the submit was handled here, so it takes no
                // default action.
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // No search on each keystroke. Loading happens only on submit.
                return false;
            }
        });

        mRvOARemindSearchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                boolean idle = newState == RecyclerView.SCROLL_STATE_IDLE;

                LinearLayoutManager layoutManager = (LinearLayoutManager) mRvOARemindSearchList.getLayoutManager();

                // Fires when the last visible position is within half a page of the end. With 60
                // items and a page size of 50 the cutoff is 60 - 25 = 35, so position 36 triggers
                // a load. The lock keeps repeated idle events from loading twice.
                boolean isPageCountEnough = (layoutManager.findLastVisibleItemPosition() > mOaRemindSearchListAdapter.getItemCount() - mPageSize / 2);

                if (idle && isPageCountEnough) {
                    if (mListType.byteValue() == 0) {
                        listSelfReminds(mKeyword);
                    } else {
                        listShareReminds(mKeyword);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 共享提醒列表
     */
    private void listShareReminds(String keyword) {
        // Quick check before synchronizing. The check is repeated inside the block, and the flag
        // is set there, so only one load runs at a time.
        if (isLocked) {
            return;
        }

        synchronized (isLocked) {
            if (isLocked) {
                return;
            }
            isLocked = true;

            // The first page also loads the undone reminds
            if (mPageOffset == null) {
                // Undone shared reminds are fetched once, without paging, alongside the first page
                // of done ones.
                ListShareRemindCommand command = new ListShareRemindCommand();
                command.setOwnerId(EntityHelper.getEntityContextId());
                command.setKeyWord(keyword);
                command.setShareUserId(mShareUserId);
                command.setStatus(RemindStatus.UNDO.getCode());

                ListShareRemindsRequest request = new ListShareRemindsRequest(TaltevoApp.getContext(), command);
                request.setId(REQUEST_LIST_SHARE_REMINDS);
                mPendingRequests.add(request);
                request.setRestCallback(this);
                RestRequestManager.addRequest(request.call(), toString());
            }


            ListShareRemindCommand command = new ListShareRemindCommand();
            command.setOwnerId(EntityHelper.getEntityContextId());
            command.setKeyWord(keyword);
            command.setShareUserId(mShareUserId);
            // The paged part of the query: done reminds from mPageOffset, which is null on the
            // first page.
            command.setStatus(RemindStatus.DONE.getCode());
            command.setPageSize(mPageSize);
            command.setPageOffset(mPageOffset);

            ListShareRemindsRequest request = new ListShareRemindsRequest(TaltevoApp.getContext(), command);
            request.setId(REQUEST_LIST_SHARE_REMINDS);
            mPendingRequests.add(request);
            request.setRestCallback(this);
            RestRequestManager.addRequest(request.call(), toString());

        }
    }

    /**
     * 个人提醒列表
     */
    private void listSelfReminds(String keyword) {
        // Same locking and two-request pattern as listShareReminds, but for the user's own
        // reminds, filtered by category instead of shared user.
        if (isLocked) {
            return;
        }

        synchronized (isLocked) {
            if (isLocked) {
                return;
            }
            isLocked = true;

            // Undone own reminds are fetched unpaged, and only on the first page.
            if (mPageOffset == null) {
                ListSelfRemindCommand command = new ListSelfRemindCommand();
                command.setOwnerId(EntityHelper.getEntityContextId());
                command.setKeyWord(keyword);
                command.setStatus(RemindStatus.UNDO.getCode());
                command.setRemindCategoryId(mRemindCategoryId);

                ListSelfRemindsRequest request = new ListSelfRemindsRequest(TaltevoApp.getContext(), command);
                request.setId(REQUEST_LIST_SELF_REMINDS);
                mPendingRequests.add(request);
                request.setRestCallback(this);
                RestRequestManager.addRequest(request.call(), toString());
            }


            // Done own reminds, one page of mPageSize from mPageOffset.
            ListSelfRemindCommand command = new ListSelfRemindCommand();
            command.setOwnerId(EntityHelper.getEntityContextId());
            command.setKeyWord(keyword);
            command.setStatus(RemindStatus.DONE.getCode());
            command.setRemindCategoryId(mRemindCategoryId);
            command.setPageSize(mPageSize);
            command.setPageOffset(mPageOffset);

            ListSelfRemindsRequest request = new ListSelfRemindsRequest(TaltevoApp.getContext(), command);
            request.setId(REQUEST_LIST_SELF_REMINDS);
            mPendingRequests.add(request);
            request.setRestCallback(this);
            RestRequestManager.addRequest(request.call(), toString());
        }

    }

    private void initData() {
        // Tells the adapter which list type its items come from. The adapter passes this back as
        // remindType in item clicks.
        mOaRemindSearchListAdapter.setListType(mListType);
        mRvOARemindSearchList.setLayoutManager(new LinearLayoutManager(this));
        mRvOARemindSearchList.setAdapter(mOaRemindSearchListAdapter);
    }


    /**
     * Progress callbacks for its empty, error and network-blocked states all restart the current
     * search from the first page.
     */
    @Override
    public void todoAfterEmpty() {
        refresh();
    }

    @Override
    public void todoAfterError() {
        refresh();
    }

    @Override
    public void todoAfterNetworkBlocked() {
        refresh();
    }


    /**
     * Drops late replies from earlier requests, releases the lock and clears the offset, then
     * reloads the first page with the stored keyword.
     */
    public void refresh() {
        detachPendingRequests();
        unlock();
        mPageOffset = null;

        if (mListType.byteValue() == 0) {
            listSelfReminds(mKeyword);
        } else {
            listShareReminds(mKeyword);
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Detaches this request so it cannot call back a second time.
        request.setRestCallback(null);

        switch (request.getId()) {
            case REQUEST_LIST_SELF_REMINDS:
                ListRemindResponse listSelfRemindResponse = ((ListSelfRemindsRestResponse) response).getResponse();
                ListSelfRemindCommand listSelfRemindCommand = (ListSelfRemindCommand) request.getCommand();
                Long remindCategoryId = listSelfRemindCommand.getRemindCategoryId();
                Byte listSelfRemindCommandStatus = listSelfRemindCommand.getStatus();

                List<OARemindBean> listSelfRemindBeanList = OARemindBeanConvertHelper.transRemindDTOList2BeanList(listSelfRemindResponse.getDtos());
                // The status stored on the command tells the undone query, whose results replace
                // the undone list, from the done query, whose results are paged.
                if (listSelfRemindCommandStatus.byteValue() == RemindStatus.UNDO.getCode()) {
                    mOaRemindSearchListAdapter.setSelfRemindUndoList(listSelfRemindBeanList);
                } else {

                    // A null offset means this is the first page of done reminds, so earlier
                    // results are cleared before the new ones are appended.
                    if (mPageOffset == null) {
                        mOaRemindSearchListAdapter.clearSelfRemindDoneList();
                    }

                    mOaRemindSearchListAdapter.addSelfRemindDoneList(listSelfRemindBeanList);
                    // The lock is released only while the server reports another page. After the
                    // last page it stays set, so scrolling stops loading until the next reset.
                    // Undone responses never release it.
                    mPageOffset = listSelfRemindResponse.getNextPageOffset();
                    if (mPageOffset != null) {
                        unlock();
                    }
                }
                mOaRemindSearchListAdapter.notifyDataSetChanged();

                // 显示UI
                if (mOaRemindSearchListAdapter.isSelfEmpty()) {
                    mOARemindProgress.loadingSuccessButEmpty(R.drawable.schedule_blankpage_no_result_icon,
                            "没有相关结果", null);
                } else {
                    mOARemindProgress.loadingSuccess();
                }
                break;
            case REQUEST_LIST_SHARE_REMINDS:
                ListRemindResponse listShareRemindResponse = ((ListShareRemindsRestResponse) response).getResponse();
                ListShareRemindCommand listShareRemindCommand = (ListShareRemindCommand) request.getCommand();
                Byte listShareRemindCommandStatus = listShareRemindCommand.getStatus();

                List<OARemindBean> listShareRemindBeanList = OARemindBeanConvertHelper.transRemindDTOList2BeanList(listShareRemindResponse.getDtos());
                if (listShareRemindCommandStatus.byteValue() == RemindStatus.UNDO.getCode()) {
                    // Undone shared reminds replace the adapter's undone shared list.
                    mOaRemindSearchListAdapter.setShareRemnidUndoList(listShareRemindBeanList);
                } else {

                    // First page of done shared reminds, so the old done results are cleared
                    // before appending.
                    if (mPageOffset == null) {
                        mOaRemindSearchListAdapter.clearShareRemindDoneList();
                    }

                    mOaRemindSearchListAdapter.addShareRemindDoneList(listShareRemindBeanList);
                    // Same rule as for own reminds: the lock opens again only while a next page
                    // offset exists.
                    mPageOffset = listShareRemindResponse.getNextPageOffset();
                    if (mPageOffset != null) {
                        unlock();
                    }
                }
                mOaRemindSearchListAdapter.notifyDataSetChanged();

                // 显示UI
                if (mOaRemindSearchListAdapter.isShareEmpty()) {
                    mOARemindProgress.loadingSuccessButEmpty(R.drawable.schedule_blankpage_no_result_icon,
                            "没有相关结果", null);
                } else {
                    mOARemindProgress.loadingSuccess();
                }
                break;
            default:
                break;

        }
        return false;
    }

    private void unlock() {
        isLocked = false;
    }

    private void detachPendingRequests() {
        // Nulling each callback means responses that arrive later never reach onRestComplete, so
        // results from an old keyword cannot mix into the new list.
        for (RestRequestBase request : mPendingRequests) {
            request.setRestCallback(null);
        }
        mPendingRequests.clear();
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        request.setRestCallback(null);
        mOARemindProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
        unlock();
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            // A request that quits is handled like an error: detach it, show the retry page and
            // release the lock.
            case QUIT:
                request.setRestCallback(null);
                mOARemindProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
                unlock();
                break;
            default:
                break;
        }
    }
}
