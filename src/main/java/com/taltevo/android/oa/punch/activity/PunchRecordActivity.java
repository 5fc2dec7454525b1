/*
 * Shows punch records in a collapsing app bar with a month calendar that switches to a one-week
 * calendar when collapsed, and a list of the selected day's punch status or punch logs below it.
 * Showing a new month requests that month's status, which is spread over 31 per-day decorators.
 * The first such result selects the current day and loads its details. Selecting a day reads that
 * day's decorator rule type and time rule id to choose a day-status request, a day-logs request or
 * the schedule panel. Every REST reply comes back through this activity's callbacks and is dropped
 * if the calendar has moved on since.
 */
package com.taltevo.android.oa.punch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.oa.punch.adapter.PunchRecordAdapter;
import com.taltevo.android.oa.punch.decorator.PunchDefualtRecordDecorator;
import com.taltevo.android.oa.punch.decorator.PunchRecordDecorator;
import com.taltevo.android.oa.punch.rest.CheckAbnormalStatusRequest;
import com.taltevo.android.oa.punch.rest.GetPunchDayStatusRequest;
import com.taltevo.android.oa.punch.rest.ListPunchMonthStatusRequest;
import com.taltevo.android.oa.punch.utils.PunchCacheUtil;
import com.taltevo.android.rest.techpark.punch.GetDayPunchLogsRequest;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.techpark.punch.CheckAbnormalStatusCommand;
import com.taltevo.rest.techpark.punch.CheckAbnormalStatusResponse;
import com.taltevo.rest.techpark.punch.GetDayPunchLogsCommand;
import com.taltevo.rest.techpark.punch.GetPunchDayStatusCommand;
import com.taltevo.rest.techpark.punch.GetPunchDayStatusResponse;
import com.taltevo.rest.techpark.punch.ListPunchMonthStatusCommand;
import com.taltevo.rest.techpark.punch.ListPunchMonthStatusResponse;
import com.taltevo.rest.techpark.punch.MonthDayStatusDTO;
import com.taltevo.rest.techpark.punch.PunchCheckAbnormalStatusRestResponse;
import com.taltevo.rest.techpark.punch.PunchGetDayPunchLogsRestResponse;
import com.taltevo.rest.techpark.punch.PunchGetPunchDayStatusRestResponse;
import com.taltevo.rest.techpark.punch.PunchListPunchMonthStatusRestResponse;
import com.taltevo.rest.techpark.punch.PunchRuleType;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for both calendars and as the RestCallback for all four request kinds.
 * Requests are told apart by the ids set through setId and are tagged with this.toString() so
 * onDestroy can cancel them together.
 */
public class PunchRecordActivity extends BaseFragmentActivity implements OnDateSelectedListener, OnMonthChangedListener, RestCallback {
    private static final String TAG = PunchRecordActivity.class.getSimpleName();
    /**
     * Formats the query date sent with day-log requests. The same format parses that date back
     * when the reply arrives.
     */
    private static final SimpleDateFormat YYYYMMDD_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Formats the year-and-month text used as the activity title whenever the month, the week or
     * the selected day changes.
     */
    private static final SimpleDateFormat YYYYMM_FORMAT = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
    /**
     * The four request ids below are matched in onRestComplete, onRestError and onRestStateChanged
     * to route each reply.
     */
    private static final int REQUEST_LIST_PUNCH_MONTH_STATUS = 1;
    private static final int REQUEST_GET_PUNCH_DAY_STATUS = 2;
    private static final int REQUEST_GET_DAY_PUNCH_LOGS = 3;
    private static final int REQUEST_CHECK_ABNORMAL_STATUS = 4;
    private FragmentActivity mActivity;
    private FrameLayout mFlContainer;
    private CoordinatorLayout mCoordinatorLayout;
    private AppBarLayout mAblAppBarLayout;
    private CollapsingToolbarLayout mCtlCollapsingToolbarLayout;
    private MaterialCalendarView mMcvPunchRecordWeeks;
    private MaterialCalendarView mMcvPunchRecordMonth;
    private RelativeLayout mRlPaiban;
    private TextView mTvPaibanTitle;
    private TextView mTvPaibanContent;
    private FrameLayout mContentContainer;
    private LinearLayout mLlPunchLogsContainer;
    private RecyclerView mRvPunchRecord;
    private View mVDivider;
    private UiSceneView mPunchMonthStatusUiSceneView;
    private PunchRecordAdapter mPunchRecordAdapter;
    /**
     * Last date handled by onDateSelected. It stops the same date from being processed twice, and
     * it is reset to null to let the first month load re-run selection for the same day.
     */
    private CalendarDay mSelectedDate;
    /**
     * Holds 31 decorators, one per day of month, where index i is day i + 1. parsePunchMonthStatus
     * refills them for the shown year and month, and the selection and reply code reads the
     * selected day's entry by day - 1.
     */
    private List<PunchRecordDecorator> mPunchRecordDecoratorList;
    /**
     * 31 decorators built with year and month zero and days 1 to 31. They are added to both
     * calendars before the record decorators.
     */
    private List<PunchDefualtRecordDecorator> mPunchDefualtRecordDecoratorList;
    /**
     * Year and month last handled by onMonthChanged, so paging inside the same month sends no new
     * month request.
     */
    private CalendarDay mSelectedMonth;
    /**
     * Created on the main thread, so posts from the timer thread and from background tasks run
     * their view updates on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Snap timer that is non-null only while the app bar sits between fully expanded and fully
     * collapsed.
     */
    private Timer mTimer = null;
    /**
     * Time of the last offset change. The timer snaps the bar once more than 300 ms pass without a
     * new one.
     */
    private long mRefreshMillis;
    /**
     * Last app bar offset. It is zero when fully expanded and negative as the bar collapses, and
     * the snap runnable reads it.
     */
    private int mVerticalOffset;
    private UiSceneView mPunchDayStatusUiSceneView;
    /**
     * 0 means expanded with the month calendar shown, 1 means collapsed with the week calendar
     * shown. It makes each view switch run once per transition instead of on every offset event.
     */
    private int mExpandState = 0;
    /**
     * Stays true until the first month status has been applied. Until then, day selections wait,
     * and onResume skips its refresh.
     */
    private boolean isFirstRequestMonthStatus = true;
    /**
     * Spaces list items with a 4 dp top gap for the first item and 8 dp for each later one.
     */
    private RecyclerView.ItemDecoration mItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDraw(Canvas c, RecyclerView parent) {
            super.onDraw(c, parent);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            if (itemPosition == 0) {
                outRect.top = StaticUtils.dpToPixel(4);
            } else {
                outRect.top = StaticUtils.dpToPixel(8);
            }
            super.getItemOffsets(outRect, itemPosition, parent);
        }
    };

    /**
     * Switches between the month and week calendars as the bar collapses or expands, and snaps a
     * half-scrolled bar to the nearer end.
     */
    private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            mVerticalOffset = verticalOffset;
            // The bar counts as collapsed when its visible height equals 80 dp. For example, with
            // a 780 px layout and 80 dp = 240 px, an offset of -540 gives 780 - 540 = 240.
            if (mExpandState != 1 && mCtlCollapsingToolbarLayout.getHeight() + verticalOffset == StaticUtils.dpToPixel(80)) {
                mExpandState = 1;
                // The divider and 4 dp top margin on the content are changed only on Lollipop and
                // later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mVDivider.setVisibility(View.GONE);
                    CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) mContentContainer.getLayoutParams();
                    coordinatorLayoutParams.setMargins(0, StaticUtils.dpToPixel(4), 0, 0);
                    mContentContainer.setLayoutParams(coordinatorLayoutParams);
                }
                //切换到周
                mMcvPunchRecordMonth.setVisibility(View.INVISIBLE);
                mMcvPunchRecordWeeks.setVisibility(View.VISIBLE);

                //显示选择日期
                CalendarDay calendarDay = mMcvPunchRecordMonth.getSelectedDate();
                mMcvPunchRecordWeeks.setCurrentDate(calendarDay);
                mMcvPunchRecordWeeks.setSelectedDate(calendarDay);
                setTitle(YYYYMM_FORMAT.format(calendarDay.getDate()));
            } else if (mExpandState != 0 && mCtlCollapsingToolbarLayout.getHeight() + verticalOffset > StaticUtils.dpToPixel(80)) {
                mExpandState = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mVDivider.setVisibility(View.VISIBLE);
                    CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) mContentContainer.getLayoutParams();
                    coordinatorLayoutParams.setMargins(0, 0, 0, 0);
                    mContentContainer.setLayoutParams(coordinatorLayoutParams);
                }
                //切换到月
                mMcvPunchRecordMonth.setVisibility(View.VISIBLE);
                mMcvPunchRecordWeeks.setVisibility(View.INVISIBLE);

                //显示选择日期
                CalendarDay calendarDay = mMcvPunchRecordWeeks.getSelectedDate();
                // The month calendar is moved to the 15th of the selected day's month, so it pages
                // to that month, and then the exact day is selected.
                mMcvPunchRecordMonth.setCurrentDate(new CalendarDay(calendarDay.getYear(), calendarDay.getMonth(), 15));
                mMcvPunchRecordMonth.setSelectedDate(mMcvPunchRecordWeeks.getSelectedDate());
                setTitle(YYYYMM_FORMAT.format(calendarDay.getDate()));
            }
            // At either end of the scroll the snap timer is stopped and cleared. The snap below
            // ends on one of these offsets, which clears the timer it started.
            if (verticalOffset == 0 || verticalOffset + mCtlCollapsingToolbarLayout.getHeight() == StaticUtils.dpToPixel(80)) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = null;
            } else {
                // Each offset change between the ends restarts the 300 ms quiet period. Only one
                // timer is created, and it ticks every 100 ms.
                mRefreshMillis = System.currentTimeMillis();
                if (mTimer == null) {
                    mTimer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the timer thread, so the view work is posted to
                            // mHandler on the main thread.
                            if (System.currentTimeMillis() - mRefreshMillis > 300) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The bar expands if less than half the scroll range is
                                        // used, and collapses otherwise. For example, with 780 px
                                        // height and 240 px collapsed, the range is 540 and half
                                        // is 270: an offset of -200 expands and -300 collapses.
                                        if ((mCtlCollapsingToolbarLayout.getHeight() - StaticUtils.dpToPixel(80)) / 2 > Math.abs(mVerticalOffset)) {
                                            mAblAppBarLayout.setExpanded(true);
                                        } else {
                                            mAblAppBarLayout.setExpanded(false);
                                        }
                                        if (mTimer != null) {
                                            mTimer.cancel();
                                        }
                                    }
                                });
                            }
                        }
                    };
                    mTimer.schedule(timerTask, 0, 100);
                }
            }

        }
    };

    /**
     * Starts this activity with an explicit intent to this class.
     */
    public static void actionActivty(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PunchRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_punch_record);
        mActivity = this;
        parseArgument();
        initViews();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancels every pending request tagged with this activity's toString(), which is the tag
        // each request was added under.
        RestRequestManager.cancelAll(this.toString());
        super.onDestroy();
    }

    private void parseArgument() {

    }

    private void initViews() {
        mFlContainer = (FrameLayout) findViewById(R.id.container);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mAblAppBarLayout = (AppBarLayout) findViewById(R.id.abl_app_bar_layout);
        mCtlCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.ctl_collapsing_toolbar_layout);
        mMcvPunchRecordWeeks = (MaterialCalendarView) findViewById(R.id.mcv_punch_record_weeks);
        mMcvPunchRecordMonth = (MaterialCalendarView) findViewById(R.id.mcv_punch_record_month);
        mRlPaiban = (RelativeLayout) findViewById(R.id.relative_paiban);
        mTvPaibanTitle = (TextView) findViewById(R.id.tv_paiban_title);
        mTvPaibanContent = (TextView) findViewById(R.id.tv_paiban_content);
        mVDivider = findViewById(R.id.v_divider);
        mContentContainer = (FrameLayout) findViewById(R.id.content_container);
        mLlPunchLogsContainer = (LinearLayout) findViewById(R.id.linear_punch_logs_container);
        mRvPunchRecord = (RecyclerView) findViewById(R.id.recycler_view);

        // The month-status scene view wraps the whole coordinator layout. It shows the loading,
        // failed or no-network states, and its retry calls listPunchMonthStatus.
        mPunchMonthStatusUiSceneView = new UiSceneView(mActivity, mCoordinatorLayout);
        mFlContainer.addView(mPunchMonthStatusUiSceneView.getView());
        mRvPunchRecord.setLayoutManager(new LinearLayoutManager(mActivity));
        mPunchRecordAdapter = new PunchRecordAdapter(mActivity);
        mRvPunchRecord.setAdapter(mPunchRecordAdapter);
        mRvPunchRecord.addItemDecoration(mItemDecoration);
        // A second scene view wraps the record list inside the logs container and shows day-level
        // loading. updateDayStatusSuccess ends that loading state.
        mPunchDayStatusUiSceneView = new UiSceneView(mActivity, mRvPunchRecord);
        mLlPunchLogsContainer.addView(mPunchDayStatusUiSceneView.getView());
        mLlPunchLogsContainer.setBackgroundResource(R.color.bg_white);

    }

    private void initListener() {
        mAblAppBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener);
        // Retrying after a failed month load sends the month request again for the calendar page
        // now shown.
        mPunchMonthStatusUiSceneView.setOnRetryListener(new UiSceneView.OnUiSceneRetryListener() {
            @Override
            public void onUiSceneRetry() {
                listPunchMonthStatus();
            }
        });
        // Both calendars report to the same onDateSelected and onMonthChanged. Their dedupe fields
        // keep one change from being handled twice.
        mMcvPunchRecordMonth.setOnDateChangedListener(this);
        mMcvPunchRecordMonth.setOnMonthChangedListener(this);
        mMcvPunchRecordWeeks.setOnDateChangedListener(this);
        mMcvPunchRecordWeeks.setOnMonthChangedListener(this);
    }

    private void initData() {
        // 创建数据
        mPunchDefualtRecordDecoratorList = factoryPunchDefualtRecordDecoratorList();
        mPunchRecordDecoratorList = factoryPunchRecordDecoratorList();
        // The same decorator objects are shared by both calendars, so one update shows in both
        // once they are invalidated.
        mMcvPunchRecordMonth.addDecorators(mPunchDefualtRecordDecoratorList);
        mMcvPunchRecordWeeks.addDecorators(mPunchDefualtRecordDecoratorList);
        mMcvPunchRecordMonth.addDecorators(mPunchRecordDecoratorList);
        mMcvPunchRecordWeeks.addDecorators(mPunchRecordDecoratorList);

        // Both calendars start with the current day selected, 53 dp tall tiles and no top bar. The
        // week calendar is then set to weeks mode.
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        mMcvPunchRecordMonth.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        mMcvPunchRecordMonth.setSelectedDate(today);
        mMcvPunchRecordMonth.setTopbarVisible(false);
        mMcvPunchRecordMonth.setTileHeight(StaticUtils.dpToPixel(53));

        mMcvPunchRecordWeeks.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        mMcvPunchRecordWeeks.setSelectedDate(today);
        mMcvPunchRecordWeeks.setTopbarVisible(false);
        mMcvPunchRecordWeeks.setTileHeight(StaticUtils.dpToPixel(53));
        mMcvPunchRecordWeeks.state().edit()
                .setCalendarDisplayMode(CalendarMode.WEEKS)
                .commit();
        // mSelectedMonth is still null here, so this call always sends the first month-status
        // request, for the month of the current day.
        onMonthChanged(mMcvPunchRecordMonth, getSelectedDate());
        // The abnormal status is fetched once per creation. Its reply is pushed into the adapter.
        checkAbnormalStatus();
    }

    private List<PunchDefualtRecordDecorator> factoryPunchDefualtRecordDecoratorList() {
        List<PunchDefualtRecordDecorator> punchRecordDecoratorList = new ArrayList<>();
        // Tile width is the display width minus 9 dp on each side, divided by 7 columns. For
        // example, with 1080 px and 9 dp = 27 px, (1080 - 54) / 7 = 146 px.
        int width = (mActivity.getWindowManager().getDefaultDisplay().getWidth() - StaticUtils.dpToPixel(9) * 2) / 7;
        for (int i = 0; i < 31; i++) {
            // Year and month are zero here. Only the day i + 1 is set.
            PunchDefualtRecordDecorator punchDefualtRecordDecorator = new PunchDefualtRecordDecorator(mActivity, new CalendarDay(0, 0, i + 1));
            punchDefualtRecordDecorator.setWidth(width);
            punchRecordDecoratorList.add(punchDefualtRecordDecorator);
        }
        return punchRecordDecoratorList;
    }

    private List<PunchRecordDecorator> factoryPunchRecordDecoratorList() {
        List<PunchRecordDecorator> punchRecordDecoratorList = new ArrayList<>();
        // Uses the same tile width as the default decorators. Dates start in the current month and
        // are reset to the shown month each time a month status arrives.
        int width = (mActivity.getWindowManager().getDefaultDisplay().getWidth() - StaticUtils.dpToPixel(9) * 2) / 7;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        for (int i = 0; i < 31; i++) {
            // Calendar.MONTH is zero-based and is passed to CalendarDay unchanged. The same
            // convention is used when parsePunchMonthStatus resets these dates.
            PunchRecordDecorator punchRecordDecorator = new PunchRecordDecorator(mActivity, new CalendarDay(year, month, i + 1));
            punchRecordDecorator.setWidth(width);
            punchRecordDecoratorList.add(punchRecordDecorator);
        }
        return punchRecordDecoratorList;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Ignores a repeat of the date last handled, which arrives when both calendars report the
        // same selection.
        if (mSelectedDate == null || !mSelectedDate.equals(date)) {
            mSelectedDate = date;
        } else {
            return;
        }
        CalendarDay calendarDay = getSelectedDate();
        setTitle(YYYYMM_FORMAT.format(date.getDate()));
        int selectedDay = calendarDay.getDay();
        // Day 1 maps to index 0, so days 1 to 31 fit the 31-entry list.
        PunchRecordDecorator punchRecordDecorator = mPunchRecordDecoratorList.get(selectedDay - 1);
        PunchRuleType punchRuleType = punchRecordDecorator.getPunchRuleType();
        Long timeRuleId = punchRecordDecorator.getTimeRuleId();
        // This branch is taken when the rule type is null, or when it is GUDING without a positive
        // time rule id. onResume uses the same test to choose day logs instead of day status.
        if (punchRuleType == null || !(punchRuleType != PunchRuleType.GUDING || timeRuleId != null && timeRuleId > 0)) {
            // Before the first month status arrives the rule type is still unset. The selection is
            // only marked loaded, and mSelectedDate is cleared so the call made after the month
            // reply is not dropped as a duplicate.
            if (isFirstRequestMonthStatus) {
                mSelectedDate = null;
                updateDayStatusSuccess();
                return;
            }
            // Clears the stored day status for this day before the punch logs for the formatted
            // date are requested.
            parsePunchDayStatus(null);
            String queryDate = YYYYMMDD_FORMAT.format(calendarDay.getDate());
            mRlPaiban.setVisibility(View.GONE);
            getDayPunchLogs(queryDate);
            mLlPunchLogsContainer.setBackgroundResource(R.color.bg_white);
            mPunchDayStatusUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        } else if (punchRuleType == PunchRuleType.PAIBAN && (timeRuleId == null || timeRuleId <= 0)) {
            mPunchRecordAdapter.setPunchLogsDay(null);
            mPunchRecordAdapter.notifyDataSetChanged();
            mRlPaiban.setVisibility(View.VISIBLE);
            mTvPaibanTitle.setText(selectedDay + "日排班:");
            // No request is sent in this branch, so the day loading state is not started.
            if (timeRuleId == null) {
                mTvPaibanContent.setText("无");
            } else {
                mTvPaibanContent.setText("休息");
            }
        } else {
            Date date1 = calendarDay.getDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);
            // Passing false lets getPunchDayStatus send no query time when the chosen day is the
            // device's current day.
            getPunchDayStatus(calendarDay.getDate().getTime(), false);
            // For a PAIBAN day with a positive time rule id, the panel shows the decorator's rule
            // name, or "未安排班次" when that name is null or "无".
            if (punchRuleType.getCode() == PunchRuleType.PAIBAN.getCode()) {
                mRlPaiban.setVisibility(View.VISIBLE);
                mTvPaibanTitle.setText(selectedDay + "日排班:");
                String punchRuleName = punchRecordDecorator.getPunchRuleName();
                mTvPaibanContent.setText(punchRuleName == null || "无".equalsIgnoreCase(punchRuleName) ? "未安排班次" : punchRuleName);
            } else {
                mRlPaiban.setVisibility(View.GONE);
            }
            mLlPunchLogsContainer.setBackgroundResource(R.color.bg_white);
            mPunchDayStatusUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Only a change of year or month counts. Paging to another week in the same month sends
        // nothing.
        if (mSelectedMonth == null || date == null || mSelectedMonth.getYear() != date.getYear() || mSelectedMonth.getMonth() != date.getMonth()) {
            mSelectedMonth = date;
        } else {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getCurrentDate().getDate());
        // The title follows the month being shown, formatted from the date given by the calendar.
        setTitle(YYYYMM_FORMAT.format(date.getDate()));
        listPunchMonthStatus();
    }

    private void listPunchMonthStatus() {
        ListPunchMonthStatusCommand cmd = new ListPunchMonthStatusCommand();
        cmd.setEnterpriseId(EntityHelper.getEntityContextId());
        // The query time is the current page date of the visible calendar. The reply is accepted
        // only if that page is still in the same year and month.
        cmd.setQueryTime(getCurrentDate().getDate().getTime());
        ListPunchMonthStatusRequest request = new ListPunchMonthStatusRequest(TaltevoApp.getContext(), cmd);
        request.setId(REQUEST_LIST_PUNCH_MONTH_STATUS);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    private void getPunchDayStatus(Long queryTime, boolean forceQueryTime) {
        GetPunchDayStatusCommand cmd = new GetPunchDayStatusCommand();
        cmd.setEnterpriseId(EntityHelper.getEntityContextId());
        // When forced, the given time is always sent. This is used when a reply is re-requested,
        // so a reply cannot trigger another forced request.
        if (forceQueryTime) {
            cmd.setQueryTime(queryTime);
        } else {
            // The device's current date is read before the calendar is moved to the query time, so
            // the two can be compared field by field.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            Date date = new Date(queryTime);
            calendar.setTime(date);
            int queryYear = calendar.get(Calendar.YEAR);
            int queryMonth = calendar.get(Calendar.MONTH);
            int queryDay = calendar.get(Calendar.DAY_OF_MONTH);
            // A query for the current day is sent with a null time. The reply handler then
            // compares the server's punch date with the device's date.
            if (year == queryYear && month == queryMonth && day == queryDay) {
                cmd.setQueryTime(null);
            } else {
                cmd.setQueryTime(queryTime);
            }
        }

        GetPunchDayStatusRequest reqeust = new GetPunchDayStatusRequest(TaltevoApp.getContext(), cmd);
        reqeust.setId(REQUEST_GET_PUNCH_DAY_STATUS);
        reqeust.setRestCallback(this);
        RestRequestManager.addRequest(reqeust.call(), this.toString());
    }

    private void getDayPunchLogs(String date) {
        GetDayPunchLogsCommand cmd = new GetDayPunchLogsCommand();
        cmd.setEnterpirseId(EntityHelper.getEntityContextId());
        // The date string is in yyyy-MM-dd form. onRestComplete parses it back to check that the
        // reply still matches the selected day.
        cmd.setQueryDate(date);

        GetDayPunchLogsRequest request = new GetDayPunchLogsRequest(TaltevoApp.getContext(), cmd);
        request.setId(REQUEST_GET_DAY_PUNCH_LOGS);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    /**
     * Last abnormal status and approval route returned by the server. Both are copied into the
     * adapter when they arrive.
     */
    private Byte mAbnormalStatus;
    private String mApprovalRoute;

    /**
     * The organization id is set from the entity context id, the same value sent as the enterprise
     * id in the other requests.
     */
    private void checkAbnormalStatus() {
        CheckAbnormalStatusCommand cmd = new CheckAbnormalStatusCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());

        CheckAbnormalStatusRequest request = new CheckAbnormalStatusRequest(TaltevoApp.getContext(), cmd);
        request.setId(REQUEST_CHECK_ABNORMAL_STATUS);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Each request's callback is detached first, so this activity gets no more callbacks from
        // a request it has finished with.
        request.setRestCallback(null);
        switch (request.getId()) {
            // Month replies for a page other than the one now shown are not applied. The loading
            // state still ends either way.
            case REQUEST_LIST_PUNCH_MONTH_STATUS:
                ListPunchMonthStatusCommand cmd = (ListPunchMonthStatusCommand) request.getCommand();
                Long queryTime = cmd.getQueryTime();
                Date date = new Date(queryTime);
                Date currentDate = getCurrentDate().getDate();
                // Date.getYear and getMonth compare the year and month of the query time with the
                // visible page in local time.
                if (currentDate.getYear() == date.getYear() && currentDate.getMonth() == date.getMonth()) {
                    ListPunchMonthStatusResponse listPunchMonthStatusResponse = ((PunchListPunchMonthStatusRestResponse) response).getResponse();
                    parsePunchMonthStatus(listPunchMonthStatusResponse);
                }
                mPunchMonthStatusUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                break;
            case REQUEST_GET_PUNCH_DAY_STATUS:
                GetPunchDayStatusCommand getPunchDayStatusCommand = (GetPunchDayStatusCommand) request.getCommand();
                Long time = getPunchDayStatusCommand.getQueryTime();
                // A null query time means the request was for the current day, so it is compared
                // using the device's current time.
                Date inputDate = new Date(time == null ? System.currentTimeMillis() : time);
                Date currentCalendarDay = getSelectedDate().getDate();
                // Replies for a day other than the one now selected are dropped without ending the
                // day loading state.
                if (currentCalendarDay.getYear() != inputDate.getYear() || currentCalendarDay.getMonth() != inputDate.getMonth() || currentCalendarDay.getDate() != inputDate.getDate()) {
                    return true;
                }
                GetPunchDayStatusResponse getPunchDayStatusResponse = ((PunchGetPunchDayStatusRestResponse) response).getResponse();

                // For a request sent without a query time, if the server's punch date is not the
                // device's current day, the request is sent again with the current time forced,
                // and this response is discarded.
                Long punchDate = getPunchDayStatusResponse.getPunchDate();
                // A reply to a forced request has a non-null time, so it is parsed here and not
                // re-sent.
                if (punchDate != null && time == null) {
                    Date checkDate = new Date(punchDate);
                    Date now = new Date();
                    if (checkDate.getYear() != now.getYear() || checkDate.getMonth() != now.getMonth() || checkDate.getDate() != now.getDate()) {
                        getPunchDayStatus(now.getTime(), true);
                        return true;
                    }
                    parsePunchDayStatus(getPunchDayStatusResponse);
                } else {
                    parsePunchDayStatus(getPunchDayStatusResponse);
                }
                break;
            case REQUEST_GET_DAY_PUNCH_LOGS:
                // Day loading ends before the staleness check, so a stale reply still hides the
                // loading state.
                updateDayStatusSuccess();
                GetDayPunchLogsCommand getDayPunchLogsCommand = (GetDayPunchLogsCommand) request.getCommand();
                String queryDate = getDayPunchLogsCommand.getQueryDate();
                // An empty query date skips the update. A parse failure is printed and also skips
                // it.
                if (!Utils.isNullString(queryDate)) {
                    try {
                        Date inputDate1 = YYYYMMDD_FORMAT.parse(queryDate);
                        Date currentCalendarDay1 = getSelectedDate().getDate();
                        // Logs for a day other than the one selected are discarded.
                        if (currentCalendarDay1.getYear() != inputDate1.getYear() || currentCalendarDay1.getMonth() != inputDate1.getMonth() || currentCalendarDay1.getDate() != inputDate1.getDate()) {
                            return true;
                        }

                        // Rule type and time rule id come from the selected day's decorator, so
                        // the adapter can show the logs under that day's rule.
                        int selectedDay = getSelectedDate().getDay();
                        PunchRecordDecorator punchRecordDecorator = mPunchRecordDecoratorList.get(selectedDay - 1);
                        PunchRuleType punchRuleType = punchRecordDecorator.getPunchRuleType();
                        Long timeRuleId = punchRecordDecorator.getTimeRuleId();
                        PunchGetDayPunchLogsRestResponse logsRestResponse = (PunchGetDayPunchLogsRestResponse) response;
                        mPunchRecordAdapter.setPunchLogsDay(logsRestResponse.getResponse());
                        mPunchRecordAdapter.setRuleId(timeRuleId);
                        mPunchRecordAdapter.setPunchRuleType(punchRuleType);
                        mPunchRecordAdapter.notifyDataSetChanged();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_CHECK_ABNORMAL_STATUS:
                // A null inner response leaves the stored status, route and adapter unchanged.
                PunchCheckAbnormalStatusRestResponse checkAbnormalStatusResponse = (PunchCheckAbnormalStatusRestResponse) response;
                CheckAbnormalStatusResponse processAbnormalStatusResponse = checkAbnormalStatusResponse.getResponse();
                if(processAbnormalStatusResponse != null){
                    mAbnormalStatus = processAbnormalStatusResponse.getAbnormalStatus();
                    mApprovalRoute = processAbnormalStatusResponse.getApprovalRoute();
                    if(mPunchRecordAdapter != null) {
                        mPunchRecordAdapter.setAbnormalStatus(mAbnormalStatus);
                        mPunchRecordAdapter.setApprovalRoute(mApprovalRoute);
                        mPunchRecordAdapter.notifyDataSetChanged();
                    }

                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The response is stored on the selected day's decorator and in the adapter on the main thread
     * 300 ms later. A null response clears the adapter's day status. The list is then refreshed and
     * scrolled to the top.
     */
    private void parsePunchDayStatus(final GetPunchDayStatusResponse getPunchDayStatusResponse) {

        // The background task only reads the selected day and its decorator. All view and adapter
        // changes are posted to the main thread after 300 ms.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {
            @Override
            protected Object doInBackground(Object o, Object... objects) {
                // With no selected date nothing is stored or refreshed, and the day loading state
                // is left as it is.
                CalendarDay selectedDate = getSelectedDate();
                if (selectedDate == null) {
                    return null;
                }
                final Date date = selectedDate.getDate();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int selectedDay = getSelectedDate().getDay();
                // Uses the same day - 1 index as onDateSelected, so the status lands on the
                // decorator for the selected day.
                final PunchRecordDecorator punchRecordDecorator = mPunchRecordDecoratorList.get(selectedDay - 1);
                final PunchRuleType punchRuleType = punchRecordDecorator.getPunchRuleType();
                final Long timeRuleId = punchRecordDecorator.getTimeRuleId();

                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                final int day = calendar.get(Calendar.DAY_OF_MONTH);

                // The selected date is read again here. The adapter is updated only if its year,
                // month and day match those read from the first reading.
                final CalendarDay currentDay = getSelectedDate();

                // The decorator always gets the response, including null. The adapter gets it only
                // when the dates match.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        punchRecordDecorator.setGetPunchDayStatusResponse(getPunchDayStatusResponse);
                        if (year == currentDay.getYear() && month == currentDay.getMonth() && day == currentDay.getDay()) {
                            mPunchRecordAdapter.setGetPunchDayStatusResponse(getPunchDayStatusResponse);
                            mPunchRecordAdapter.setRuleId(timeRuleId);
                            mPunchRecordAdapter.setPunchRuleType(punchRuleType);
                            mPunchRecordAdapter.setDate(date);
                        }
                        // Ends the day loading state, then scrolls to the first item and refreshes
                        // the list.
                        updateDayStatusSuccess();
                        mRvPunchRecord.scrollToPosition(0);
                        mPunchRecordAdapter.notifyDataSetChanged();
                    }
                }, 300);
                return null;
            }
        });
    }

    /**
     * Runs in a background task: it stores the month's per-day status on the 31 decorators,
     * re-dates them to the shown month, then refreshes both calendars on the main thread.
     */
    private void parsePunchMonthStatus(final ListPunchMonthStatusResponse listPunchMonthStatusResponse) {
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {
            @Override
            protected Object doInBackground(Object o, Object... objects) {
                // The visible calendar page fixes the year and month that every decorator is moved
                // to.
                Date currentCalenderDate = getCurrentDate().getDate();
                final Calendar c = Calendar.getInstance();
                // The device's current day of month is captured before c is moved to the page date
                // and then to each punch date.
                final int currentYear = c.get(Calendar.YEAR);
                final int currentMonth = c.get(Calendar.MONTH);
                final int currentDay = c.get(Calendar.DAY_OF_MONTH);
                c.setTime(currentCalenderDate);
                final int year = c.get(Calendar.YEAR);
                final int month = c.get(Calendar.MONTH);
                final int day = c.get(Calendar.DAY_OF_MONTH);

                // A null day-status list clears every decorator, and so does an empty one. Either
                // way each decorator is re-dated to the shown month.
                List<MonthDayStatusDTO> monthDayStatusDTOList = listPunchMonthStatusResponse.getDayStatus();
                if (monthDayStatusDTOList != null) {
                    int rangeSize = monthDayStatusDTOList.size();
                    int size = mPunchRecordDecoratorList.size();
                    for (int i = 0; i < size; i++) {
                        final PunchRecordDecorator punchRecordDecorator = mPunchRecordDecoratorList.get(i);
                        // For each day i + 1, the reply entries are scanned for one whose punch
                        // date falls on that day of month.
                        if (rangeSize > 0) {
                            for (int k = 0; k < rangeSize; k++) {
                                MonthDayStatusDTO monthDayStatusDTO = monthDayStatusDTOList.get(k);
                                Long punchDate = monthDayStatusDTO.getPunchDate();
                                // Every entry must have a punch date here. A null one cannot be
                                // turned into a long for setTimeInMillis.
                                c.setTimeInMillis(punchDate);
                                final int punchDay = c.get(Calendar.DAY_OF_MONTH);
                                // A match stores the entry and stops the scan. Non-matching
                                // entries seen before it clear the decorator, so only a day with
                                // no match ends up cleared. For example, with entries for days 1,
                                // 2 and 3, day 2 is cleared at k = 0 and then set at k = 1.
                                if (punchDay == i + 1) {
                                    punchRecordDecorator.setMonthDayStatusDTO(monthDayStatusDTO);
                                    // Only the day of month is compared with the device's current
                                    // day. For that day the cached day status for the shown year
                                    // and month is loaded in another background task.
                                    if (punchDay == currentDay) {
                                        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(toString()) {
                                            @Override
                                            protected Object doInBackground(Object o, Object... objects) {
                                                // The cache is keyed by year, zero-based month and
                                                // day, which matches what onRestError inserts after
                                                // error code 10010.
                                                GetPunchDayStatusResponse getPunchDayStatusResponse = PunchCacheUtil.getInstance().queryDayStatus(year, month, punchDay);
                                                punchRecordDecorator.setGetPunchDayStatusResponse(getPunchDayStatusResponse);
                                                return null;
                                            }
                                        });
                                    } else {
                                        // Days other than the current day of month lose any stored
                                        // day status.
                                        punchRecordDecorator.setGetPunchDayStatusResponse(null);
                                    }
                                    break;
                                } else {
                                    // Clears the decorator for this entry that did not match. If a
                                    // later entry matches, it is set again.
                                    punchRecordDecorator.setMonthDayStatusDTO(null);
                                    punchRecordDecorator.setGetPunchDayStatusResponse(null);
                                }
                            }
                        } else {
                            // An empty list clears this day's status and day record.
                            punchRecordDecorator.setMonthDayStatusDTO(null);
                            punchRecordDecorator.setGetPunchDayStatusResponse(null);
                        }
                        // Each decorator is moved to day i + 1 of the shown year and month.
                        punchRecordDecorator.setCalendarDay(new CalendarDay(year, month, i + 1));
                    }
                } else {
                    // A null day-status list clears all 31 decorators and moves them to the shown
                    // month.
                    int size = mPunchRecordDecoratorList.size();
                    for (int i = 0; i < size; i++) {
                        PunchRecordDecorator punchRecordDecorator = mPunchRecordDecoratorList.get(i);
                        punchRecordDecorator.setMonthDayStatusDTO(null);
                        punchRecordDecorator.setGetPunchDayStatusResponse(null);
                        punchRecordDecorator.setCalendarDay(new CalendarDay(year, month, i + 1));
                    }
                }
                // After 300 ms both calendars redraw their decorators. The first time, day
                // selection runs for the selected date, and later times only refresh the list.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMcvPunchRecordMonth.invalidateDecorators();
                        mMcvPunchRecordWeeks.invalidateDecorators();
                        // The flag is cleared only after onDateSelected returns, so that call
                        // still treats the data as the first load. onDateSelected had cleared
                        // mSelectedDate earlier, so this call is not dropped as a repeat.
                        if (isFirstRequestMonthStatus) {
                            onDateSelected(mMcvPunchRecordMonth, getSelectedDate(), true);
                            isFirstRequestMonthStatus = false;
                        } else {
                            mPunchRecordAdapter.notifyDataSetChanged();
                        }
                    }
                }, 300);
                return null;
            }
        });
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {

        // The callback is detached here as in onRestComplete, before the error is handled.
        request.setRestCallback(null);
        switch (request.getId()) {
            case REQUEST_LIST_PUNCH_MONTH_STATUS:
                // Shows the failed state. Its retry sends the month request again.
                mPunchMonthStatusUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                break;
            case REQUEST_GET_PUNCH_DAY_STATUS:
                // Any day-status error ends the day loading state.
                updateDayStatusSuccess();
                switch (errCode) {
                    // On error code 10010 an empty response is cached for the queried day, or for
                    // the current day when no query time was sent. parsePunchMonthStatus reads
                    // that cache entry for the current day of month.
                    case 10010:
                        GetPunchDayStatusCommand getPunchDayStatusCommand = (GetPunchDayStatusCommand) request.getCommand();
                        Long time = getPunchDayStatusCommand.getQueryTime();
                        if (time == null) {
                            time = System.currentTimeMillis();
                        }
                        final Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        // The cache write runs in a background task, using the calendar fields
                        // taken from the query time above.
                        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {
                            @Override
                            protected Object doInBackground(Object o, Object... objects) {
                                PunchCacheUtil.getInstance().insertDayStatus(
                                        calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH),
                                        new GetPunchDayStatusResponse());
                                return null;
                            }
                        });
                        // Returns early once the cache write is queued. Other day-status errors
                        // reach the break below.
                        return true;
                }
                break;
            // A failed log request only ends the day loading state and leaves the list unchanged.
            case REQUEST_GET_DAY_PUNCH_LOGS:
                updateDayStatusSuccess();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // On QUIT the request's callback is detached. Only the month request also changes the
        // screen, to the no-network state.
        switch (request.getId()) {
            case REQUEST_LIST_PUNCH_MONTH_STATUS:
                switch (state) {
                    case QUIT:
                        request.setRestCallback(null);
                        // The no-network state appears on the month scene view, whose retry sends
                        // the month request again.
                        mPunchMonthStatusUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
                        break;
                }
                break;
            case REQUEST_GET_PUNCH_DAY_STATUS:
                switch (state) {
                    case QUIT:
                        request.setRestCallback(null);
                        break;
                }
                break;
            case REQUEST_GET_DAY_PUNCH_LOGS:
                switch (state) {
                    case QUIT:
                        request.setRestCallback(null);
                        break;
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until the first month status has been applied, which includes the first onResume
        // right after onCreate. After that, each resume reloads the selected day's data.
        if (!isFirstRequestMonthStatus) {
            CalendarDay calendarDay = getSelectedDate();
            int selectedDay = calendarDay.getDay();
            PunchRecordDecorator punchRecordDecorator = mPunchRecordDecoratorList.get(selectedDay - 1);
            PunchRuleType punchRuleType = punchRecordDecorator.getPunchRuleType();
            Long timeRuleId = punchRecordDecorator.getTimeRuleId();
            // Same choice as in onDateSelected: a null rule type, or GUDING without a positive
            // time rule id, loads logs, and any other case loads day status. The schedule panel is
            // left as it was.
            if (punchRuleType == null || (punchRuleType == PunchRuleType.GUDING && (timeRuleId == null || timeRuleId <= 0))) {
                String queryDate = YYYYMMDD_FORMAT.format(calendarDay.getDate());
                getDayPunchLogs(queryDate);
            } else {
                getPunchDayStatus(calendarDay.getDate().getTime(), false);
            }
        }
    }

    /**
     * Ends day loading by showing the success state and making the logs container background
     * transparent.
     */
    private void updateDayStatusSuccess() {
        mLlPunchLogsContainer.setBackgroundResource(R.color.bg_transparent);
        mPunchDayStatusUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
    }

    /**
     * In week mode the month calendar is INVISIBLE, so the selection is read from the week
     * calendar. Otherwise it comes from the month calendar.
     */
    private CalendarDay getSelectedDate() {
        return mMcvPunchRecordMonth.getVisibility() == View.VISIBLE ? mMcvPunchRecordMonth.getSelectedDate() : mMcvPunchRecordWeeks.getSelectedDate();
    }

    /**
     * Returns the page date of the calendar now visible. Month requests and their replies use it
     * to decide which month is current.
     */
    private CalendarDay getCurrentDate() {
        return mMcvPunchRecordMonth.getVisibility() == View.VISIBLE ? mMcvPunchRecordMonth.getCurrentDate() : mMcvPunchRecordWeeks.getCurrentDate();
    }
}
