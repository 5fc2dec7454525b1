/*
 * Shows the work reports the user has received as a paged, pull-to-refresh list that can be
 * filtered by read status, report type, date range and chosen contacts, and enables a "mark all
 * read" menu action only while an unread count above zero has arrived over EventBus. Control runs
 * from reload to onRefresh, which resets paging on a background task and calls listWorkReportsVal
 * to send one list request. The result comes back to onRestComplete, which replaces the list for a
 * first page or appends to it, and stores the next page offset. Filter state lives in fields that
 * parseFilterValues fills from the filter popup, and every list request reads those fields. All
 * three request types answer through the same RestCallback methods, told apart by request id.
 * Every request is tagged with the fragment's toString so onDestroyView can cancel the whole set.
 */
package com.taltevo.android.oa.workreport.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.contacts.groups.ContactsMultiChooseActivity;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.workreport.activity.WorkReportDetailActivity;
import com.taltevo.android.oa.workreport.adapter.WorkReportReciverListAdapter;
import com.taltevo.android.oa.workreport.event.WorkReportDelectedEvent;
import com.taltevo.android.oa.workreport.event.WorkReportUnReadCountChangeEvent;
import com.taltevo.android.oa.workreport.event.WorkReportUpdateUnReadCountEvent;
import com.taltevo.android.oa.workreport.rest.ListActiveWorkReportsRequest;
import com.taltevo.android.oa.workreport.rest.ListReceivedWorkReportsValRequest;
import com.taltevo.android.oa.workreport.rest.MarkWorkReportsValReadingRequest;
import com.taltevo.android.oa.workreport.utils.WorkReportDateUtil;
import com.taltevo.android.oa.workreport.view.WorkReportDailyReportPickerView;
import com.taltevo.android.oa.workreport.view.WorkReportMonthlyReportPickerView;
import com.taltevo.android.oa.workreport.view.WorkReportWeeklyReportPickerView;
import com.taltevo.android.oa.workreport.view.filter.FilterPopupWindow;
import com.taltevo.android.oa.workreport.view.filter.WorkReportContactsChooseFilter;
import com.taltevo.android.oa.workreport.view.filter.WorkReportReportDateFilter;
import com.taltevo.android.oa.workreport.view.filter.WorkReportTypeFilter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.workReport.ListActiveWorkReportsRestResponse;
import com.taltevo.rest.workReport.ListReceivedWorkReportsValRestResponse;
import com.taltevo.rest.workReport.ListWorkReportsCommand;
import com.taltevo.rest.workReport.ListWorkReportsResponse;
import com.taltevo.rest.workReport.ListWorkReportsValCommand;
import com.taltevo.rest.workReport.ListWorkReportsValResponse;
import com.taltevo.rest.workReport.WorkReportDTO;
import com.taltevo.rest.workReport.WorkReportReadStatus;
import com.taltevo.rest.workReport.WorkReportType;
import com.taltevo.rest.workReport.WorkReportValDTO;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own list item click listener, refresh listener, Progress retry callback and
 * RestCallback, so every user action and every request result ends up in methods of this one
 * class.
 */
public class WorkReportReciverListFragment extends BaseFragment implements WorkReportReciverListAdapter.OnWorkReportReciverListItemClickListener, SwipeRefreshLayout.OnRefreshListener, Progress.Callback, RestCallback {
    private static final String TAG = WorkReportReciverListFragment.class.getSimpleName();
    private FrameLayout mContainer;

    private SwipeRefreshLayout mSrlRefresh;

    private Activity mActivity;
    private Progress mProgress;

    private RecyclerView mRvReciverList;
    private WorkReportReciverListAdapter mWorkReportReciverListAdapter;
    /**
     * Set by the first scroll listener in initViews: false only in SCROLL_STATE_IDLE, and true
     * while dragging, settling or in any other state.
     */
    private boolean isScrolling;

    //筛选用控件
    private RelativeLayout mRlWorkReportReciverListFunctionBar;
    private TextView mTvWorkReportReciverListUnRead;
    private RelativeLayout mRlWorkReportReciverListFilter;
    private ImageView mIvWorkReportReciverListFilter;
    private TextView mTvWorkReportReciverListFilter;

    //筛选容器
    private FrameLayout mFlContentContainer;
    private FilterPopupWindow mFilterPopupWindow;

    private WorkReportTypeFilter mWorkReportTypeFilter;
    private WorkReportReportDateFilter mWorkReportReportDateFilter;
    private WorkReportContactsChooseFilter mWorkReportContactsChooseFilter;

    //配置参数
    private Long mReportId;
    /**
     * These fields, together with mReportId above, are copied into every
     * ListWorkReportsValCommand. A null field leaves that condition out of the request.
     * mApplierIds holds the user ids of the contacts chosen in the filter, and a list with no
     * contacts is stored as null, not as an empty list.
     */
    private List<Long> mApplierIds;
    private Long mStartTime;
    private Long mEndTime;
    /**
     * Null lists both read and unread reports. UNREAD is switched on and off by the unread label
     * and also makes clicked items drop out of the list.
     */
    private WorkReportReadStatus mWorkReportReadStatus;
    /**
     * A null offset asks for the first page and makes the response replace the adapter's data.
     * After each response it holds the server's next offset, and a null next offset stops further
     * loading.
     */
    private Integer mPageOffset;
    private int mPageSize = 20;

    /**
     * Keeps a second list request from starting while one is pending. It is set true just before
     * sending, set false when the current request completes, fails or quits, and forced false by
     * onRefresh so a refresh always goes out.
     */
    private boolean mIsLoading;

    /**
     * The most recent list request. Responses to any earlier list request are ignored.
     */
    private volatile RestRequestBase mListRequest;

    /**
     * REQUEST_CODE_ADD_CONTACTS matches the contact picker result in onActivityResult. The other
     * three values are ids set on requests and switched on in the RestCallback methods.
     */
    private static final int REQUEST_CODE_ADD_CONTACTS = 8888;
    private static final int REQUEST_LIST_WORKREPORTS_VAL = 1;
    private static final int REQUEST_LIST_WORKREPORTS = 2;
    private static final int REQUEST_MARK_WORKREPORTS_VAL_READING = 3;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration is paired with the view lifecycle and undone in onDestroyView. The
        // isRegistered check keeps a recreated view from registering twice, which greenrobot
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return inflater.inflate(R.layout.fragment_workreport_reciver_list, null);
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Uses the same tag that every addRequest call in this class passes, so all list, type and
        // mark-read requests started by this fragment are cancelled together.
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();
    }

    /**
     * mMenu and count are kept so the enabled state of the mark-read item can be applied whichever
     * comes first: the menu being created or WorkReportUpdateUnReadCountEvent arriving.
     */
    private Menu mMenu;
    private int count;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_workreport_receiver_list, menu);
        mMenu = menu;

        MenuItem menuItem = mMenu.findItem(R.id.menu_action_workreport_receiver_list_read);
        if (null != menuItem) {
            // Same rule as the event handler: enabled only when count is above zero. Since count
            // starts at 0, the item stays disabled until an event reports unread reports.
            if (count <= 0) {
                menuItem.setEnabled(false);
            } else {
                menuItem.setEnabled(true);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Built once, on the first tap of the mark-read item, and reused for every later tap.
     */
    private BottomDialog mBottomDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_workreport_receiver_list_read:
                if (null == mBottomDialog) {
            	    ArrayList<BottomDialogItem> bottomDialogItems = new ArrayList<BottomDialogItem>();
            	    bottomDialogItems.add(new BottomDialogItem(0, "确定将所有汇报标为已读？", 2));
            	    bottomDialogItems.add(new BottomDialogItem(1, "标记", 0));
        	        mBottomDialog = new BottomDialog(mActivity, bottomDialogItems, new BottomDialog.OnBottomDialogClickListener() {
        		        @Override
        		        public void onClick(BottomDialogItem bottomDialogItem) {
        		            // Only the item with id 1 does anything: it sends the mark-all-read
        		            // request. The prompt item with id 0, or any other id, just closes
        		            // without action.
        		            switch (bottomDialogItem.getId()) {
        		                case 1:
        		                    markWorkReportsValReading();
        		                    break;
        		                case 0:
        		                default:
        		                    break;
        		            }
        		        }
        	        });
                }
                mBottomDialog.show();
            break;
            default:
            break;
        }
        // The super result is returned even for the handled item, so this method reports whatever
        // the base class decides.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters. parseArgument caches mActivity, which initViews needs for the layout
        // manager and Progress. initViews creates the adapter and views that initListener attaches
        // to. initData calls reload, which needs mProgress.
        super.onViewCreated(view, savedInstanceState);

        parseArgument();

        initViews();

        initListener();

        initData();
    }

    private void parseArgument() {
        // No fragment arguments are read. This only caches the host activity, which later steps
        // use for views, dialogs and posting to the UI thread.
        mActivity = getActivity();
    }

    private void initViews() {
        mContainer = (FrameLayout) findViewById(R.id.workreport_container);

        mSrlRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_workreport_refresh);
        mSrlRefresh.setColorSchemeColors(getResources().getColor(R.color.sdk_color_theme));

        mRlWorkReportReciverListFunctionBar = (RelativeLayout) findViewById(R.id.relative_workreport_reciver_list_function_bar);
        mTvWorkReportReciverListUnRead = (TextView) findViewById(R.id.tv_workreport_reciver_list_unread);
        mRlWorkReportReciverListFilter = (RelativeLayout) findViewById(R.id.relative_workreport_reciver_list_filter);
        mIvWorkReportReciverListFilter = (ImageView) findViewById(R.id.iv_workreport_reciver_list_filter);
        mTvWorkReportReciverListFilter = (TextView) findViewById(R.id.tv_workreport_reciver_list_filter);

        mFlContentContainer = (FrameLayout) findViewById(R.id.content_container);

        mRvReciverList = (RecyclerView) findViewById(R.id.rv_workreport_reciver_list);
        mRvReciverList.setLayoutManager(new LinearLayoutManager(mActivity));
        mWorkReportReciverListAdapter = new WorkReportReciverListAdapter();
        mRvReciverList.setAdapter(mWorkReportReciverListAdapter);

        // While a pull-to-refresh is running, the listener returns true, so the RecyclerView's own
        // touch handling, and with it scrolling, is skipped until the refresh ends.
        mRvReciverList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mSrlRefresh.isRefreshing();
            }
        });

        mRvReciverList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        isScrolling = false;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                    default:
                        isScrolling = true;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mProgress = new Progress(mActivity, this);
        mProgress.attach(mFlContentContainer, mRvReciverList);
        mProgress.loading();
    }

    private void initListener() {
        mWorkReportReciverListAdapter.setOnWorkReportReciverListItemClickListener(this);

        mSrlRefresh.setOnRefreshListener(this);

        // Load-more trigger. onScrolled records the last visible position, and when scrolling
        // comes to rest with the last item visible, the next page is requested. For example, with
        // 20 items and position 19 visible, 19 + 1 == 20 fires listWorkReportsVal. That method
        // still does nothing while a request is pending or the adapter has stopped loading more.
        mRvReciverList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mWorkReportReciverListAdapter.getItemCount()) {
                    listWorkReportsVal();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) mRvReciverList.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            }
        });

        // Toggles between no read filter and UNREAD, and colors the label in the theme color while
        // it filters. Either way, reload restarts paging from the first page with the new status.
        mTvWorkReportReciverListUnRead.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (null == mWorkReportReadStatus) {
                    mWorkReportReadStatus = WorkReportReadStatus.UNREAD;
                    mTvWorkReportReciverListUnRead.setTextColor(getResources().getColor(R.color.sdk_color_theme));
                } else {
                    mWorkReportReadStatus = null;
                    mTvWorkReportReciverListUnRead.setTextColor(getResources().getColor(R.color.sdk_color_gray_light));
                }

                reload();
            }
        });
        // The popup and its three filter views are built on the first click only. Later clicks
        // just show the same popup again, with its previous selections. Building it also starts
        // loading report types for the type filter, and the popup's retry button repeats that
        // request.
        mRlWorkReportReciverListFilter.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (null == mFilterPopupWindow) {
                    mFilterPopupWindow = new FilterPopupWindow(mActivity);

                    listActiveWorkReports();

                    //重试按钮
                    mFilterPopupWindow.setOnRetryButtonClickListener(new FilterPopupWindow.OnRetryButtonClickListener() {
                        @Override
                        public void onRetryButtonClick(View v) {
                            listActiveWorkReports();
                        }
                    });

                    //隐藏回调
                    mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mTvWorkReportReciverListUnRead.setVisibility(View.VISIBLE);
                        }
                    });

                    //确定按钮回调
                    mFilterPopupWindow.setOnConfirmButtonClickListener(new FilterPopupWindow.OnConfirmButtonClickListener() {
                        // An empty set of values means no filter is active, so the filter icon and
                        // text return to their plain look. Otherwise they are highlighted. The
                        // values are then parsed into the request fields, and reload fetches the
                        // first page with them.
                        @Override
                        public void onConfirmButtonClick() {
                            ContentValues values = mFilterPopupWindow.getValues();
                            if (values.size() <= 0) {
                                mIvWorkReportReciverListFilter.setSelected(false);
                                mTvWorkReportReciverListFilter.setTextColor(getResources().getColor(R.color.sdk_color_gray_light));
                            } else {
                                mIvWorkReportReciverListFilter.setSelected(true);
                                mTvWorkReportReciverListFilter.setTextColor(getResources().getColor(R.color.sdk_color_theme));
                            }

                            //给listWorkReportsVal设置参数
                            parseFilterValues(values);
                            reload();

                        }
                    });

                    // The date pickers depend on the chosen report type, so selecting a type (b
                    // true) clears any picked dates and enables the date filter. Deselecting the
                    // last type (selectedCount 0) only clears the dates.
                    mWorkReportTypeFilter = new WorkReportTypeFilter(mActivity);
                    mFilterPopupWindow.addFilterView(mWorkReportTypeFilter);
                    mWorkReportTypeFilter.setOnTagSelecteChangeListener(new WorkReportTypeFilter.OnTagSelecteChangeListener() {
                        @Override
                        public void onTagSelecteChange(int i, View v, boolean b, int selectedCount) {
                            if(b){
                                mWorkReportReportDateFilter.reset();
                                mWorkReportReportDateFilter.setFilterEnable(true);
                            }else if(selectedCount == 0){
                                mWorkReportReportDateFilter.reset();
                            }
                        }
                    });

                    // Both date listeners read the type currently selected in the type filter and
                    // do nothing if none is selected. MONTH opens a month picker, WEEK a week
                    // picker, and any other code a daily picker. Each picker result is stored as a
                    // WorkReportDate of display text, time and last time. parseFilterValues later
                    // takes the start date's time and the end date's last time as the range
                    // bounds.
                    mWorkReportReportDateFilter = new WorkReportReportDateFilter(mActivity);
                    //起始汇报时间的选择
                    mWorkReportReportDateFilter.setOnWorkReportStartDateClickListener(new WorkReportReportDateFilter.OnWorkReportStartDateClickListener() {
                        @Override
                        public void onClick(View v) {
                            WorkReportTypeFilter.WorkReportType workReportType = parseWorkReportType(mWorkReportTypeFilter.getValues());
                            if(workReportType != null) {
                                byte type = workReportType.getType();
                                WorkReportType wrt = WorkReportType.fromCode(type);
                                switch (wrt) {
                                    case MONTH:
                                        final WorkReportMonthlyReportPickerView workReportMonthlyReportPickerView = new WorkReportMonthlyReportPickerView(mActivity);
                                        workReportMonthlyReportPickerView.setOnPositiveClickListener(new WorkReportMonthlyReportPickerView.OnPositiveClickListener() {
                                            @Override
                                            public void onClick(String year, String month, String day) {
                                                long timeMillis = workReportMonthlyReportPickerView.getTimeMillis();
                                                long lastTimeMillis = workReportMonthlyReportPickerView.getLastTimeMillis();
                                                String text = WorkReportDateUtil.factoryMonthDate(timeMillis);
                                                WorkReportReportDateFilter.WorkReportDate workReportDate = new WorkReportReportDateFilter.WorkReportDate(text, timeMillis, lastTimeMillis);
                                                mWorkReportReportDateFilter.setStartDate(workReportDate);
                                            }
                                        });
                                        workReportMonthlyReportPickerView.show(mRlWorkReportReciverListFilter);
                                        break;
                                    case WEEK:
                                        final WorkReportWeeklyReportPickerView workReportWeeklyReportPickerView = new WorkReportWeeklyReportPickerView(mActivity);
                                        workReportWeeklyReportPickerView.setOnPositiveClickListener(new WorkReportWeeklyReportPickerView.OnPositiveClickListener() {
                                            @Override
                                            public void onClick(String year, String month, String day) {
                                                long timeMillis = workReportWeeklyReportPickerView.getTimeMillis();
                                                long lastTimeMillis = workReportWeeklyReportPickerView.getLastTimeMillis();
                                                String text = WorkReportDateUtil.factoryWeekDate(timeMillis);
                                                WorkReportReportDateFilter.WorkReportDate workReportDate = new WorkReportReportDateFilter.WorkReportDate(text, timeMillis, lastTimeMillis);
                                                mWorkReportReportDateFilter.setStartDate(workReportDate);
                                            }
                                        });
                                        workReportWeeklyReportPickerView.show(mRlWorkReportReciverListFilter);
                                        break;
                                    default:
                                        final WorkReportDailyReportPickerView workReportDailyReportPickerView = new WorkReportDailyReportPickerView(mActivity);
                                        workReportDailyReportPickerView.setOnPositiveClickListener(new WorkReportDailyReportPickerView.OnPositiveClickListener() {
                                            @Override
                                            public void onClick(String year, String month, String day) {
                                                long timeMillis = workReportDailyReportPickerView.getTimeMillis();
                                                long lastTimeMillis = workReportDailyReportPickerView.getLastTimeMillis();
                                                String text = WorkReportDateUtil.factoryDayDate(timeMillis);
                                                WorkReportReportDateFilter.WorkReportDate workReportDate = new WorkReportReportDateFilter.WorkReportDate(text, timeMillis, lastTimeMillis);
                                                mWorkReportReportDateFilter.setStartDate(workReportDate);
                                            }
                                        });
                                        workReportDailyReportPickerView.show(mRlWorkReportReciverListFilter);
                                        break;
                                }
                            }
                        }
                    });
                    // Mirrors the start date listener, but stores the picked period with
                    // setEndDate, so its last time becomes mEndTime when the filter is confirmed.
                    mWorkReportReportDateFilter.setOnWorkReportEndDateClickListener(new WorkReportReportDateFilter.OnWorkReportEndDateClickListener() {
                        @Override
                        public void onClick(View v) {
                            WorkReportTypeFilter.WorkReportType workReportType = parseWorkReportType(mWorkReportTypeFilter.getValues());
                            if(workReportType != null) {
                                byte type = workReportType.getType();
                                WorkReportType wrt = WorkReportType.fromCode(type);
                                switch (wrt) {
                                    case MONTH:
                                        final WorkReportMonthlyReportPickerView workReportMonthlyReportPickerView = new WorkReportMonthlyReportPickerView(mActivity);
                                        workReportMonthlyReportPickerView.setOnPositiveClickListener(new WorkReportMonthlyReportPickerView.OnPositiveClickListener() {
                                            @Override
                                            public void onClick(String year, String month, String day) {
                                                long timeMillis = workReportMonthlyReportPickerView.getTimeMillis();
                                                long lastTimeMillis = workReportMonthlyReportPickerView.getLastTimeMillis();
                                                String text = WorkReportDateUtil.factoryMonthDate(timeMillis);
                                                WorkReportReportDateFilter.WorkReportDate workReportDate = new WorkReportReportDateFilter.WorkReportDate(text, timeMillis, lastTimeMillis);
                                                mWorkReportReportDateFilter.setEndDate(workReportDate);
                                            }
                                        });
                                        workReportMonthlyReportPickerView.show(mRlWorkReportReciverListFilter);
                                        break;
                                    case WEEK:
                                        final WorkReportWeeklyReportPickerView workReportWeeklyReportPickerView = new WorkReportWeeklyReportPickerView(mActivity);
                                        workReportWeeklyReportPickerView.setOnPositiveClickListener(new WorkReportWeeklyReportPickerView.OnPositiveClickListener() {
                                            @Override
                                            public void onClick(String year, String month, String day) {
                                                long timeMillis = workReportWeeklyReportPickerView.getTimeMillis();
                                                long lastTimeMillis = workReportWeeklyReportPickerView.getLastTimeMillis();
                                                String text = WorkReportDateUtil.factoryWeekDate(timeMillis);
                                                WorkReportReportDateFilter.WorkReportDate workReportDate = new WorkReportReportDateFilter.WorkReportDate(text, timeMillis, lastTimeMillis);
                                                mWorkReportReportDateFilter.setEndDate(workReportDate);
                                            }
                                        });
                                        workReportWeeklyReportPickerView.show(mRlWorkReportReciverListFilter);
                                        break;
                                    default:
                                        final WorkReportDailyReportPickerView workReportDailyReportPickerView = new WorkReportDailyReportPickerView(mActivity);
                                        workReportDailyReportPickerView.setOnPositiveClickListener(new WorkReportDailyReportPickerView.OnPositiveClickListener() {
                                            @Override
                                            public void onClick(String year, String month, String day) {
                                                long timeMillis = workReportDailyReportPickerView.getTimeMillis();
                                                long lastTimeMillis = workReportDailyReportPickerView.getLastTimeMillis();
                                                String text = WorkReportDateUtil.factoryDayDate(timeMillis);
                                                WorkReportReportDateFilter.WorkReportDate workReportDate = new WorkReportReportDateFilter.WorkReportDate(text, timeMillis, lastTimeMillis);
                                                mWorkReportReportDateFilter.setEndDate(workReportDate);
                                            }
                                        });
                                        workReportDailyReportPickerView.show(mRlWorkReportReciverListFilter);
                                        break;
                                }
                            }
                        }
                    });
                    mFilterPopupWindow.addFilterView(mWorkReportReportDateFilter);

                    // Passes the contacts already in the filter to the multi-choose screen as
                    // preselected user ids. The screen is started for a result under
                    // REQUEST_CODE_ADD_CONTACTS, and onActivityResult writes the picked contacts
                    // back into this filter.
                    mWorkReportContactsChooseFilter = new WorkReportContactsChooseFilter(mActivity);
                    mWorkReportContactsChooseFilter.setWorkReportContactsChooseListener(new WorkReportContactsChooseFilter.WorkReportContactsChooseListener() {
                        @Override
                        public void onAddContactButtonClick(List<Contact> contacts) {
                            ArrayList<String> userIds = new ArrayList<>();
                            for(Contact contact:contacts){
                                userIds.add(String.valueOf(contact.getUserId()));
                            }
                            ContactsMultiChooseActivity.actionActivityForResult(
                                    WorkReportReciverListFragment.this, null, REQUEST_CODE_ADD_CONTACTS, ContactsMultiChooseActivity.ChooseMode.MULTI.getCode(), true, userIds);
                        }
                    });
                    mFilterPopupWindow.addFilterView(mWorkReportContactsChooseFilter);
                }

                //显示筛选弹窗
                mFilterPopupWindow.showAsDropDown(mRlWorkReportReciverListFunctionBar);
                // Hidden while the popup is open. The popup's dismiss listener makes the label
                // visible again.
                mTvWorkReportReciverListUnRead.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null argument clears all four filter fields. Otherwise each field is first reset to null
     * and set only when its key holds non-empty JSON that parses. The type gives mReportId, the
     * start date its time, the end date its last time, and the contacts their user ids.
     * mWorkReportReadStatus is not touched here and stays under the unread label's control.
     */
    private void parseFilterValues(ContentValues values) {
        if (null == values) {
            mReportId = null;
            mStartTime = null;
            mEndTime = null;
            mApplierIds = null;
        } else {
            mReportId = null;
            WorkReportTypeFilter.WorkReportType workReportType = parseWorkReportType(values);
            if(workReportType!=null)
                mReportId = workReportType.getId();

            mStartTime = null;
            String startTimeStr = values.getAsString("workreport_report_date_start");
            if (!TextUtils.isEmpty(startTimeStr)) {
                WorkReportReportDateFilter.WorkReportDate workReportDate = GsonHelper.fromJson(startTimeStr, WorkReportReportDateFilter.WorkReportDate.class);
                if (null != workReportDate) {
                    mStartTime = workReportDate.getTime();
                }
            }

            mEndTime = null;
            String endTimeStr = values.getAsString("workreport_report_date_end");
            if (!TextUtils.isEmpty(endTimeStr)) {
                WorkReportReportDateFilter.WorkReportDate workReportDate = GsonHelper.fromJson(endTimeStr, WorkReportReportDateFilter.WorkReportDate.class);
                if (null != workReportDate) {
                    mEndTime = workReportDate.getLastTime();
                }
            }

            mApplierIds = null;
            String contactsStr = values.getAsString("workreport_contacts_choose_list");
            if (!TextUtils.isEmpty(contactsStr)) {
                // An empty or unparsable contacts list leaves mApplierIds null, so the request
                // carries no contact condition instead of an empty list.
                List<Contact> contacts = GsonHelper.newGson().fromJson(contactsStr, new TypeToken<List<Contact>>() {
                }.getType());
                if (null != contacts && contacts.size() > 0) {
                    mApplierIds = new ArrayList<>();
                    for (Contact contact : contacts) {
                        mApplierIds.add(contact.getUserId());
                    }
                }
            }
        }
    }

    /**
     * Returns null when the "workreport_type_selected" key is missing or empty, or when the JSON
     * parses to null. values itself must not be null. The date listeners and parseFilterValues
     * both rely on a null result meaning no type is chosen.
     */
    private WorkReportTypeFilter.WorkReportType parseWorkReportType(ContentValues values) {
        WorkReportTypeFilter.WorkReportType workReportType = null;
        String str = values.getAsString("workreport_type_selected");
        if (!TextUtils.isEmpty(str)) {
            workReportType = GsonHelper.fromJson(str, WorkReportTypeFilter.WorkReportType.class);
        }
        return workReportType;
    }

    private void initData() {
        reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A missing intent or an empty "key_contact_choose_list" extra
        // leaves the filter unchanged. The picked contacts are only shown in the filter here, and
        // they reach the request when the popup's confirm button is pressed.
        if (requestCode == REQUEST_CODE_ADD_CONTACTS) {
            if (data != null) {
                String result = data.getStringExtra("key_contact_choose_list");
                if (!TextUtils.isEmpty(result)) {
                    List<Contact> contacts = GsonHelper.newGson().fromJson(result, new TypeToken<ArrayList<Contact>>() {
                    }.getType());

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("workreport_contacts_choose_list", GsonHelper.toJson(contacts));
                    mWorkReportContactsChooseFilter.setValues(contentValues);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWorkReportReciverListItemClick(View v, int position) {
        WorkReportValDTO workReportValDTO = mWorkReportReciverListAdapter.getItem(position);
        if (null != workReportValDTO) {
            Byte readStatus = workReportValDTO.getReadStatus();
            boolean read = null != readStatus && readStatus > 0;
            if (!read) {
                EventBus.getDefault().post(new WorkReportUnReadCountChangeEvent(-1));
            }

            // Under the UNREAD filter, the opened report no longer matches, so it is removed from
            // the list before the detail screen opens.
            if (null != mWorkReportReadStatus && mWorkReportReadStatus == WorkReportReadStatus.UNREAD) {
                mWorkReportReciverListAdapter.removeReport(workReportValDTO.getReportId(), workReportValDTO.getReportValId());
            }

            // Marks the item read locally without a request, so it shows as read right away and a
            // second click does not post another -1.
            workReportValDTO.setReadStatus((byte) 1);
            mWorkReportReciverListAdapter.notifyDataSetChanged();

            WorkReportDetailActivity.actionActivity(mActivity, workReportValDTO.getReportId(), workReportValDTO.getReportValId());
        }
    }

    /**
     * Double-checked guard: the outer check of mIsLoading skips the lock in the common busy case,
     * and the inner check repeats it and also honours the adapter's stop flag. The method may run
     * on the background thread from onRefresh or on the UI thread from the scroll listener.
     */
    public void listWorkReportsVal() {
        if (!mIsLoading) {
            synchronized (WorkReportReciverListFragment.this) {
                if (!mIsLoading && !mWorkReportReciverListAdapter.isStopLoadingMore()) {
                    setIsLoading(true);

                    ListWorkReportsValCommand cmd = new ListWorkReportsValCommand();
                    cmd.setOwnerType("EhOrganizations");
                    cmd.setOwnerId(EntityHelper.getEntityContextId());

                    cmd.setApplierIds(mApplierIds);
                    // A null start or end time is passed as null, which leaves that bound out of
                    // the request.
                    cmd.setStartTime(null == mStartTime ? null : mStartTime);
                    cmd.setEndTime(null == mEndTime ? null : mEndTime);
                    cmd.setPageOffset(mPageOffset);
                    cmd.setPageSize(mPageSize);
                    cmd.setReportId(mReportId);
                    // A null read status sends no read condition. UNREAD sends its code.
                    cmd.setReadStatus(null == mWorkReportReadStatus ? null : mWorkReportReadStatus.getCode());

                    ListReceivedWorkReportsValRequest request = new ListReceivedWorkReportsValRequest(TaltevoApp.getContext(), cmd);
                    request.setId(REQUEST_LIST_WORKREPORTS_VAL);
                    request.setRestCallback(this);
                    // Recorded before the request is sent, so the callbacks can match against it.
                    // Any older list request still in flight is ignored from this point on.
                    mListRequest = request;

                    // Called from a background thread on refresh, so post the request to the UI thread
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RestRequestManager.addRequest(request.call(), WorkReportReciverListFragment.this.toString());
                        }
                    });
                }
            }
        }
    }

    /**
     * Fetches the report definitions that fill the type filter in the popup. The result does not
     * touch the list or mListRequest, and a failure puts the popup into its error state, where its
     * retry button calls this method again.
     */
    public void listActiveWorkReports() {
        ListWorkReportsCommand cmd = new ListWorkReportsCommand();
        cmd.setOwnerType("EhOrganizations");
        cmd.setOwnerId(EntityHelper.getEntityContextId());
        cmd.setModuleId(54000L);

        ListActiveWorkReportsRequest request = new ListActiveWorkReportsRequest(TaltevoApp.getContext(), cmd);
        request.setId(REQUEST_LIST_WORKREPORTS);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), WorkReportReciverListFragment.this.toString());
    }

    /**
     * Sends a request with no command to mark every received report read. On success
     * onRestComplete reloads the list and posts a count change event.
     */
    public void markWorkReportsValReading() {
        MarkWorkReportsValReadingRequest request = new MarkWorkReportsValReadingRequest(TaltevoApp.getContext());
        request.setId(REQUEST_MARK_WORKREPORTS_VAL_READING);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), WorkReportReciverListFragment.this.toString());
    }

    private void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // One callback serves all three request types, so the request id chooses the branch. Each
        // branch casts the response to the type its request produces.
        switch (request.getId()) {
            case REQUEST_LIST_WORKREPORTS_VAL:
                // A list result from a request that onRefresh has since replaced is dropped, so
                // stale pages never overwrite or append to newer data.
                if (request != mListRequest) {
                    break;
                }
                mSrlRefresh.setRefreshing(false);
                setIsLoading(false);

                ListWorkReportsValResponse listWorkReportsValResponse = ((ListReceivedWorkReportsValRestResponse) response).getResponse();

                // A command sent with a null offset was a first page, so its items replace the
                // adapter data instead of being appended. For example, a refresh sends offset
                // null, and the response with next offset 2 is shown alone. The next load-more
                // sends 2 and its items are appended.
                boolean isClear = ((ListWorkReportsValCommand) request.getCommand()).getPageOffset() == null;

                mPageOffset = listWorkReportsValResponse.getNextPageOffset();

                // A null next offset means there are no more pages, so the scroll trigger stops
                // asking. Any other value allows further loads.
                if (null == mPageOffset) {
                    mWorkReportReciverListAdapter.setStopLoadingMore(true);
                } else {
                    mWorkReportReciverListAdapter.setStopLoadingMore(false);
                }

                List<WorkReportValDTO> workReportValDTOS = listWorkReportsValResponse.getReportVals();

                accountUnReadCount(workReportValDTOS);

                mWorkReportReciverListAdapter.setData(workReportValDTOS, isClear);
                mWorkReportReciverListAdapter.notifyDataSetChanged();

                // The empty state is based on the adapter's total after merging, so an appended
                // page with no items still shows the earlier rows.
                if (mWorkReportReciverListAdapter.getItemCount() == 0) {
                    mProgress.loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon, "此处空荡荡！", null);
                } else {
                    mProgress.loadingSuccess();
                }
                break;
            case REQUEST_LIST_WORKREPORTS:
                // Each report definition becomes a type filter entry of name, id and type code,
                // passed as JSON under "workreport_type_list". A null response or report list
                // leaves the type filter as it was.
                mFilterPopupWindow.general();

                ListWorkReportsResponse listWorkReportsResponse = ((ListActiveWorkReportsRestResponse) response).getResponse();
                if (null != listWorkReportsResponse) {
                    List<WorkReportDTO> reports = listWorkReportsResponse.getReports();
                    if (null != reports) {
                        ContentValues contentValues = new ContentValues();
                        ArrayList<WorkReportTypeFilter.WorkReportType> workReportTypes = new ArrayList<>();
                        for (WorkReportDTO workReportDTO : reports) {
                            workReportTypes.add(new WorkReportTypeFilter.WorkReportType(workReportDTO.getReportName(), workReportDTO.getReportId(), workReportDTO.getReportType()));
                        }
                        contentValues.put("workreport_type_list", GsonHelper.toJson(workReportTypes));
                        mWorkReportTypeFilter.setValues(contentValues);
                    }
                }
                break;
        case REQUEST_MARK_WORKREPORTS_VAL_READING:
            // After marking all read, the list is fetched again from the first page, and the same
            // zero-valued event that onRefresh posts goes out.
            reload();
            
            WorkReportUnReadCountChangeEvent event = new WorkReportUnReadCountChangeEvent(0);
            EventBus.getDefault().post(event);
            
            break;
        default:
            break;
        }
        // Every finished request, stale or not, has its callback cleared so it no longer refers to
        // this fragment.
        request.setRestCallback(null);
        return true;
    }

    private void accountUnReadCount(List<WorkReportValDTO> workReportValDTOS) {
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()) {
            case REQUEST_LIST_WORKREPORTS_VAL:
                if (request != mListRequest) {
                    break;
                }
                mSrlRefresh.setRefreshing(false);
                mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, this.getResources().getString(R.string.workreport_request_error), this.getResources().getString(R.string.workreport_request_retry));
                setIsLoading(false);
                break;
            case REQUEST_LIST_WORKREPORTS:
                mFilterPopupWindow.error();
                break;
            default:
                break;
        }
        request.setRestCallback(null);
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Only the QUIT state is handled, and it is treated like an error: the current list
        // request shows the error page and releases the loading flag, and the type request marks
        // the popup as failed.
        switch (state) {
            case QUIT:
                switch (request.getId()) {
                    case REQUEST_LIST_WORKREPORTS_VAL:
                        if (request != mListRequest) {
                            break;
                        }
                        mSrlRefresh.setRefreshing(false);
                        mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, this.getResources().getString(R.string.workreport_request_error), this.getResources().getString(R.string.workreport_request_retry));
                        setIsLoading(false);
                        break;
                    case REQUEST_LIST_WORKREPORTS:
                        mFilterPopupWindow.error();
                        break;
                    default:
                        break;
                }
                request.setRestCallback(null);
                break;
            default:
                break;
        }
    }

    /**
     * Each Progress retry action, after an empty, error or blocked-network page, restarts from the
     * first page through reload.
     */
    @Override
    public void todoAfterEmpty() {
        reload();
    }

    @Override
    public void todoAfterError() {
        reload();
    }

    @Override
    public void todoAfterNetworkBlocked() {
        reload();
    }

    @Override
    public void onRefresh() {
        // Runs on a background task tagged with the fragment's toString. It clears the offset so
        // the next request is a first page, re-enables loading more, and clears mIsLoading so the
        // request is sent even if an older one is pending. That older one is then ignored through
        // mListRequest.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(toString()) {
            @Override
            protected Object doInBackground(Object o, Object... objects) {
                mPageOffset = null;
                mWorkReportReciverListAdapter.setStopLoadingMore(false);
                setIsLoading(false);
                listWorkReportsVal();

                // Posts a WorkReportUnReadCountChangeEvent with value 0 on every refresh. Item
                // clicks and deletions post -1 instead.
                EventBus.getDefault().post(new WorkReportUnReadCountChangeEvent(0));

                return null;
            }
        });
    }

    /**
     * Shows the loading state before refreshing, so the list page reads as loading until the first
     * page arrives. Used at startup, on filter changes, after mark-all-read and on every Progress
     * retry.
     */
    public void reload() {
        mProgress.loading();
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkReportDelectedEvent(WorkReportDelectedEvent workReportDelectedEvent) {
        // Removes the deleted report from the list by its report id and value id. If nothing
        // matches, nothing changes. If the list becomes empty the empty state is shown, and an
        // unread removal lowers the unread count by one.
        long reportId = workReportDelectedEvent.getReportId();
        long reportValId = workReportDelectedEvent.getReportValId();
        WorkReportValDTO workReportValDTO = mWorkReportReciverListAdapter.removeReport(reportId, reportValId);
        if (null != workReportValDTO) {
            int itemCount = mWorkReportReciverListAdapter.getItemCount();
            if (itemCount == 0) {
                mProgress.loadingSuccessButEmpty();
            }
            mWorkReportReciverListAdapter.notifyDataSetChanged();

            Byte readStatus = workReportValDTO.getReadStatus();
            boolean read = null != readStatus && readStatus > 0;
            if (!read) {
                EventBus.getDefault().post(new WorkReportUnReadCountChangeEvent(-1));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkReportUpdateUnReadCountEvent(WorkReportUpdateUnReadCountEvent workReportUpdateUnReadCountEvent) {
        // The count is stored even while mMenu is null, so onCreateOptionsMenu can apply it when
        // the menu is built. The item is enabled only for counts above zero.
        count = workReportUpdateUnReadCountEvent.getCount();

        if (null != mMenu) {
            MenuItem menuItem = mMenu.findItem(R.id.menu_action_workreport_receiver_list_read);
            if (null != menuItem) {
                if (count <= 0) {
                    menuItem.setEnabled(false);
                } else {
                    menuItem.setEnabled(true);
                }
            }
        }
    }
}
