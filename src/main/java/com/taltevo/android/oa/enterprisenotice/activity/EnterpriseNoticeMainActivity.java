/*
 * Shows the current organization's enterprise notices as a paged list. It supports
 * pull-to-refresh, loads the next page when scrolling stops at the end, and falls back to a local
 * cache when a request fails or quits. listEnterpriseNoticeByUserId sends one request for
 * mPageOffset. onRestComplete writes the page to the cache on a background task, then posts
 * parseResponse to the main thread through mHandler. parseResponse fills the adapter and advances
 * mPageOffset. The adapter status is set to 1 while a request is out, 2 once no page follows, and
 * 0 otherwise; this status gates both paging and refresh. mPageOffset is read and written both on
 * the main thread and inside background tasks.
 */
package com.taltevo.android.oa.enterprisenotice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.enterprisenotice.adapter.EnterpriseNoticeListAdapter;
import com.taltevo.android.oa.enterprisenotice.rest.ListEnterpriseNoticeByUserIdRequest;
import com.taltevo.android.oa.enterprisenotice.utils.EnterpriseNoticeCacheUtil;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.notice.EnterpriseNoticeDTO;
import com.taltevo.rest.notice.ListEnterpriseNoticeByUserIdRestResponse;
import com.taltevo.rest.notice.ListEnterpriseNoticeCommand;
import com.taltevo.rest.notice.ListEnterpriseNoticeResponse;

import java.util.List;

/**
 * <p>公告</p>
 */
public class EnterpriseNoticeMainActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener,
        RestCallback, Progress.Callback {

    private static final String TAG = EnterpriseNoticeMainActivity.class.getSimpleName();

    private SwipeRefreshLayout mSrlEnterpriseNoticeContent;
    private FrameLayout mFlEnterpriseNoticeContainer;
    private FrameLayout mFlEnterpriseNoticeOffical;
    private RecyclerView mRvEnterpriseNoticeList;

    /**
     * Read once at construction from EntityHelper and sent with every request, so it stays fixed
     * for the life of this instance.
     */
    private long mOrganizationId;

    private LinearLayoutManager mLinearLayoutManager;
    private EnterpriseNoticeListAdapter mEnterpriseNoticeListAdapter;

    private Progress mProgress;

    /**
     * Created in initData on the main thread; background tasks post through it so that adapter and
     * view updates run on that thread.
     */
    private Handler mHandler;

    /**
     * Fixed at 20; it sets both the server page size and the row window used when reading the
     * cache.
     */
    private int mPageSize;
    /**
     * 0 asks for the first page (sent as null), a positive value is the offset for the next
     * request, and -1 means no further page exists.
     */
    private int mPageOffset;

    /**
     * The bundle is optional; its "displayName" string, if present, becomes the title in
     * parseArgument.
     */
    public static void actionActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, EnterpriseNoticeMainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public EnterpriseNoticeMainActivity() {
        mOrganizationId = EntityHelper.getEntityContextId();
        mPageSize = 20;
        mPageOffset = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initListener, which attaches listeners to the views and
        // adapter it creates. initData runs last, so mHandler exists before the first response
        // arrives.
        setContentView(R.layout.activity_enterprise_notice_main);
        parseArgument();
        initViews();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Every request and background task of this activity is tagged with this.toString(), so
        // this cancels whatever is still pending for this instance.
        RestRequestManager.cancelAll(this.toString());
        super.onDestroy();
    }

    private void parseArgument() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String title = bundle.getString("displayName");
            // With no usable displayName, the activity keeps its default title.
            if (!Utils.isNullString(title)) {
                setTitle(title);
            }
        }
    }

    private void initViews() {
        // The official frame is visible first; showContent later hides it and fades in the
        // container.
        mFlEnterpriseNoticeOffical = (FrameLayout) findViewById(R.id.fl_enterprise_notice_official);
        mFlEnterpriseNoticeContainer = (FrameLayout) findViewById(R.id.enterprise_notice_container);

        mSrlEnterpriseNoticeContent = (SwipeRefreshLayout) findViewById(R.id.enterprise_notice_content);
        mSrlEnterpriseNoticeContent.setColorSchemeResources(R.color.sdk_color_theme);

        mRvEnterpriseNoticeList = (RecyclerView) findViewById(R.id.rv_enterprise_notice_list);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRvEnterpriseNoticeList.setLayoutManager(mLinearLayoutManager);
        mEnterpriseNoticeListAdapter = new EnterpriseNoticeListAdapter();
        mRvEnterpriseNoticeList.setAdapter(mEnterpriseNoticeListAdapter);

        mProgress = new Progress(this, this);
        mProgress.attach(mFlEnterpriseNoticeContainer, mSrlEnterpriseNoticeContent);
        // The loading view stays up until a response path calls loadingSuccess,
        // loadingSuccessButEmpty, error or networkblocked.
        mProgress.loading();
    }

    private void initListener() {
        mSrlEnterpriseNoticeContent.setOnRefreshListener(this);

        mEnterpriseNoticeListAdapter.setOnEnterpriseNoticeListItemClickListener(new EnterpriseNoticeListAdapter.OnEnterpriseNoticeListItemClickListener() {
            @Override
            public void onItemClick(EnterpriseNoticeDTO dto) {
                Bundle bundle = new Bundle();
                bundle.putLong("bulletinId", dto.getId());
                bundle.putString("bulletinTitle", dto.getTitle());
                // The detail screen receives the notice id and title under these two keys.
                EnterpriseNoticeDetailActivity.actionActivity(EnterpriseNoticeMainActivity.this, bundle);
            }
        });

        mRvEnterpriseNoticeList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true while a refresh is running consumes the touch, so the list cannot
                // be scrolled or tapped until the refresh ends.
                return mSrlEnterpriseNoticeContent.isRefreshing();
            }
        });

        mRvEnterpriseNoticeList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Updated on every scroll step, so onScrollStateChanged sees the position where
            // scrolling stopped.
            private int lastVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once scrolling stops at the last notice while the adapter is
                // idle. The idle footer has no height, so at the bottom it is not counted as visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 2 == mEnterpriseNoticeListAdapter.getItemCount()
                        && mEnterpriseNoticeListAdapter.getStatus() == 0) {
                    listEnterpriseNoticeByUserId();
                }
            }
        });
    }

    private void initData() {
        mHandler = new Handler();
        listEnterpriseNoticeByUserId();
    }

    @Override
    public void onRefresh() {
        // A refresh is skipped while a page request is still in flight.
        if (mEnterpriseNoticeListAdapter.getStatus() == 1) {
            mSrlEnterpriseNoticeContent.setRefreshing(false);
            return;
        }
        // The offset is reset to 0 on a background task, and the request is posted back to the
        // main thread. Offset 0 makes the request ask for the first page, makes onRestComplete
        // clear the cache, and makes parseResponse replace the list rather than append to it.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {

            @Override
            protected Object doInBackground(Object o, Object... objects) {
                mPageOffset = 0;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listEnterpriseNoticeByUserId();
                    }
                });
                return null;
            }
        });
    }

    private void listEnterpriseNoticeByUserId() {
        // A negative offset means there are no more pages
        if (mPageOffset >= 0) {
            // Status 1 blocks both onRefresh and scroll paging until a response path sets the
            // status again.
            mEnterpriseNoticeListAdapter.updateStatus(1);
            ListEnterpriseNoticeCommand cmd = new ListEnterpriseNoticeCommand();
            cmd.setOrganizationId(mOrganizationId);
            // The first page is requested with a null offset; later pages send the offset taken
            // from the previous response.
            cmd.setPageOffset(mPageOffset <= 0 ? null : mPageOffset);
            cmd.setPageSize(mPageSize);

            ListEnterpriseNoticeByUserIdRequest request = new ListEnterpriseNoticeByUserIdRequest(TaltevoApp.getContext(), cmd);
            request.setRestCallback(this);
            // The tag lets onDestroy cancel this request.
            RestRequestManager.addRequest(request.call(), this.toString());
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The callback is detached first, so this request reports back at most once.
        request.setRestCallback(null);
        mSrlEnterpriseNoticeContent.setRefreshing(false);
        showContent();

        // The response is cast to the type produced by ListEnterpriseNoticeByUserIdRequest, the
        // only request this activity sends.
        ListEnterpriseNoticeResponse listEnterpriseNoticeResponse = ((ListEnterpriseNoticeByUserIdRestResponse) response).getResponse();
        if (listEnterpriseNoticeResponse != null) {
            // The cache work runs off the main thread. A first-page response clears the cache
            // before inserting, so the cache holds only the pages loaded since the last first-page
            // load. parseResponse is then posted while mPageOffset still holds the offset that was
            // requested.
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {

                @Override
                protected Object doInBackground(Object o, Object... objects) {
                    if (mPageOffset == 0) {
                        EnterpriseNoticeCacheUtil.deleteEnterpriseNoticeList();
                    }
                    EnterpriseNoticeCacheUtil.insertEnterpriseNoticeList(listEnterpriseNoticeResponse.getDtos());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseResponse(listEnterpriseNoticeResponse);
                        }
                    });
                    return null;
                }
            });
        } else {
            // With no response body, the status returns to 0 so paging can retry, and the progress
            // view reflects whatever the list already holds.
            mEnterpriseNoticeListAdapter.updateStatus(0);
            showListProgress();
        }
        return true;
    }

    private void showListProgress() {
        // The adapter count includes one extra row beyond the notices, so a count of 1 means the
        // list is empty.
        if (mEnterpriseNoticeListAdapter.getItemCount() - 1 == 0) {
            mProgress.loadingSuccessButEmpty();
        } else {
            mProgress.loadingSuccess();
        }
    }

    private void parseResponse(ListEnterpriseNoticeResponse listEnterpriseNoticeResponse) {
        List<EnterpriseNoticeDTO> dtos = listEnterpriseNoticeResponse.getDtos();
        if (dtos != null && dtos.size() > 0) {
            // Offset 0 replaces the adapter data, and any later offset appends the new notices. An
            // empty or null page leaves the data as it was.
            if (mPageOffset == 0) {
                mEnterpriseNoticeListAdapter.setEnterpriseNoticeData(dtos);
            } else {
                mEnterpriseNoticeListAdapter.addEnterpriseNoticeData(dtos);
            }
        }
        showListProgress();

        mEnterpriseNoticeListAdapter.notifyDataSetChanged();

        Integer nextPageOffset = listEnterpriseNoticeResponse.getNextPageOffset();
        // A null next offset ends paging with -1 and status 2; otherwise the returned offset is
        // used by the next listEnterpriseNoticeByUserId call.
        if (nextPageOffset == null) {
            mPageOffset = -1;
            mEnterpriseNoticeListAdapter.updateStatus(2);
        } else {
            mPageOffset = nextPageOffset;
            mEnterpriseNoticeListAdapter.updateStatus(0);
        }
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, final String errDesc) {
        request.setRestCallback(null);
        mSrlEnterpriseNoticeContent.setRefreshing(false);
        showContent();

        // Status goes back to 0 so the user can trigger the page again by scrolling or refreshing.
        mEnterpriseNoticeListAdapter.updateStatus(0);

        // When no further page exists, nothing needs to be loaded from the cache, and the current
        // list is shown.
        if (mPageOffset == -1) {
            mProgress.loadingSuccess();
        } else {
            // Fall back to the cached page
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {

                @Override
                protected Object doInBackground(Object o, Object... objects) {
                    // Cache start row: offset 0 reads rows 0–19, offset 2 reads rows 20–39, and
                    // offset 3 reads rows 40–59, given a page size of 20.
                    final List<EnterpriseNoticeDTO> enterpriseNoticeDTOList = EnterpriseNoticeCacheUtil.queryEnterpriseNoticeList(
                            (mPageOffset > 0 ? mPageOffset - 1 : mPageOffset) * mPageSize,
                            mPageSize);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (enterpriseNoticeDTOList != null && enterpriseNoticeDTOList.size() > 0) {
                                mProgress.loadingSuccess();
                                ListEnterpriseNoticeResponse listEnterpriseNoticeResponse = new ListEnterpriseNoticeResponse();
                                listEnterpriseNoticeResponse.setDtos(enterpriseNoticeDTOList);
                                // A synthesized next offset keeps that mapping: a full cached page
                                // at offset 0 yields 2, and at offset 2 yields 3. A short page
                                // yields null, so parseResponse sets the offset to -1 and the
                                // status to 2.
                                listEnterpriseNoticeResponse.setNextPageOffset(enterpriseNoticeDTOList.size() == mPageSize ?
                                        (mPageOffset == 0 ? mPageOffset + 2 : mPageOffset + 1) : null);
                                parseResponse(listEnterpriseNoticeResponse);
                            } else {
                                if (mPageOffset != 0) {
                                    mProgress.loadingSuccess();
                                    mEnterpriseNoticeListAdapter.updateStatus(2);
                                } else {
                                    mProgress.error();
                                }
                            }
                        }
                    });

                    return null;
                }
            });

        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
        // Only QUIT is handled. It follows the same cache fallback as onRestError, except that an
        // empty first page shows the network-blocked view.
        switch (restState) {
            case QUIT:
                request.setRestCallback(null);
                mSrlEnterpriseNoticeContent.setRefreshing(false);
                showContent();

                mEnterpriseNoticeListAdapter.updateStatus(0);

                if (mPageOffset == -1) {
                    mProgress.loadingSuccess();
                } else {
                    // Fall back to the cached page
                    ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {

                        @Override
                        protected Object doInBackground(Object o, Object... objects) {
                            final List<EnterpriseNoticeDTO> enterpriseNoticeDTOList = EnterpriseNoticeCacheUtil.queryEnterpriseNoticeList(
                                    (mPageOffset > 0 ? mPageOffset - 1 : mPageOffset) * mPageSize,
                                    mPageSize);

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (enterpriseNoticeDTOList != null && enterpriseNoticeDTOList.size() > 0) {
                                        mProgress.loadingSuccess();
                                        ListEnterpriseNoticeResponse listEnterpriseNoticeResponse = new ListEnterpriseNoticeResponse();
                                        listEnterpriseNoticeResponse.setDtos(enterpriseNoticeDTOList);
                                        listEnterpriseNoticeResponse.setNextPageOffset(enterpriseNoticeDTOList.size() == mPageSize ?
                                                (mPageOffset == 0 ? mPageOffset + 2 : mPageOffset + 1) : null);
                                        parseResponse(listEnterpriseNoticeResponse);
                                    } else {
                                        if (mPageOffset != 0) {
                                            mProgress.loadingSuccess();
                                            mEnterpriseNoticeListAdapter.updateStatus(2);
                                        } else {
                                            mProgress.networkblocked();
                                        }
                                    }
                                }
                            });

                            return null;
                        }
                    });

                }
                break;
            default:
                break;
        }
    }

    private void showContent() {
        // This acts only while the official frame is still visible. One second later it hides that
        // frame and fades the notice container in over 500 ms.
        if (mFlEnterpriseNoticeOffical.getVisibility() == View.VISIBLE) {
            mFlEnterpriseNoticeOffical.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFlEnterpriseNoticeOffical.setVisibility(View.GONE);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                    alphaAnimation.setDuration(500);
                    mFlEnterpriseNoticeContainer.setVisibility(View.VISIBLE);
                    mFlEnterpriseNoticeContainer.startAnimation(alphaAnimation);
                }
            }, 1000);
        }
    }

    @Override
    public void todoAfterEmpty() {
        // Each retry from the progress views resets to the first page, so the reload replaces the
        // list and clears the cache.
        mPageOffset = 0;
        listEnterpriseNoticeByUserId();
    }

    @Override
    public void todoAfterError() {
        mPageOffset = 0;
        listEnterpriseNoticeByUserId();
    }

    @Override
    public void todoAfterNetworkBlocked() {
        mPageOffset = 0;
        listEnterpriseNoticeByUserId();
    }
}
